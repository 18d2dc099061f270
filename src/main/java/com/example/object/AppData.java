package com.example.object;

/**
 * One promoted app, as Gson reads it from the stored JSON lists; the field names are the JSON keys.
 */
public class AppData {
    private String appname;
    private String image;
    private String packagename;

    public String getAppname() {
        return appname;
    }

    /**
     * The icon: a URL or path that Glide loads.
     */
    public String getImage() {
        return image;
    }

    /**
     * The Play Store id of the app.
     */
    public String getPackagename() {
        return packagename;
    }
}
