package com.beldenix.flash.on.call.sms.Utils;

import android.app.Application;

/**
 * Application subclass; onCreate only defers to the framework and adds no startup work.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
