package com.beldenix.flash.on.call.sms;

import android.app.Application;

import com.beldenix.flash.on.call.sms.model.InstalledAppsData;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Application subclass; onCreate only defers to the framework and adds no startup work.
 */
public class GlobalApp extends Application {

    private OkHttpClient okHttpClient;
    private ArrayList<InstalledAppsData> installedAppsList;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * One client for the whole app, built on first use, so every request shares its pool.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public void setInstalledAppsList(ArrayList<InstalledAppsData> installedAppsList) {
        this.installedAppsList = installedAppsList;
    }
}
