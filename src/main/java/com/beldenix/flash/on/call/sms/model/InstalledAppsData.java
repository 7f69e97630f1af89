package com.beldenix.flash.on.call.sms.model;

import android.graphics.drawable.Drawable;

/**
 * One launcher app as listed on the notification apps screen. The icon may be null.
 */
public class InstalledAppsData {

    private String packageName;
    private String appName;
    private Drawable appIcon;
    private boolean isChecked;

    public InstalledAppsData(String packageName, String appName, Drawable appIcon, boolean isChecked) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.isChecked = isChecked;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
