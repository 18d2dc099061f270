package com.example.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the current time, as the device is set to show it (12 or 24 hours), and the date, as a
 * lock screen shows it (weekday, day, month), into two views.
 */
public class TimeAndDateSetter {
    private Context context;
    private TextView tvTime, tvDate;

    public TimeAndDateSetter(Context context, TextView tvTime, TextView tvDate) {
        this.context = context;
        this.tvTime = tvTime;
        this.tvDate = tvDate;
    }

    public void setTimeAndDate() {
        Date now = new Date();
        String timePattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
        tvTime.setText(new SimpleDateFormat(timePattern, Locale.getDefault()).format(now));
        tvDate.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
    }
}
