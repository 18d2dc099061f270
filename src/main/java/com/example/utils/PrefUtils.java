package com.example.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app lists stored as JSON in the app's default SharedPreferences by the screens that fetch
 * them; "" when nothing is stored.
 */
public class PrefUtils {
    public static final String FIX_DATA = "fix_data";
    public static final String RANDOM_DATA = "random_data";

    /**
     * The dock's list, shown in stored order.
     */
    public static String getFixData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FIX_DATA, "");
    }

    /**
     * The list that each page shuffles for its tiles and banner.
     */
    public static String getRandomData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(RANDOM_DATA, "");
    }
}
