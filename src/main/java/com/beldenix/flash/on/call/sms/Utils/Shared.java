package com.beldenix.flash.on.call.sms.Utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.services.Camera2BlinkFlashService;

/**
 * Process-wide helper: every stored setting lives in the one "FlashOnCall" preference file, and
 * the blink services are started and stopped by their simple class names.
 */
public class Shared {
    private static final String PREFERENCES = "FlashOnCall";
    private static Shared ourInstance = new Shared();

    /**
     * READ_PHONE_STATE delivers the phone-state broadcast. The SMS and app alerts blink through
     * the camera; NotificationService skips the SMS ones while a call is marked active.
     */
    public final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    public final String[] SMS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    public static Shared getInstance() {
        return ourInstance;
    }

    private Shared() {
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValueFromPreference(String key, boolean defaultValue, Context context) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public int getIntValueFromPreference(String key, int defaultValue, Context context) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public void saveIntToPreferences(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public boolean containsKey(String key, Context context) {
        return getPreferences(context).contains(key);
    }

    /**
     * Same as the other form, with the feature name first.
     */
    public void startFlashBlinkService(String feature, Context context, String serviceSimpleName) {
        startFlashBlinkService(context, serviceSimpleName, feature);
    }

    /**
     * Starts the named service of the services package with the feature under the feature_type
     * extra. From O on, Camera2BlinkFlashService goes foreground in onCreate, so it is started as a
     * foreground service.
     */
    public void startFlashBlinkService(Context context, String serviceSimpleName, String feature) {
        Intent intent = getServiceIntent(context, serviceSimpleName);
        intent.putExtra(context.getString(R.string.feature_type), feature);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceSimpleName.equals(Camera2BlinkFlashService.class.getSimpleName())) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void stopFlashBlinkService(Context context, String serviceSimpleName) {
        context.stopService(getServiceIntent(context, serviceSimpleName));
    }

    public void stopCamera2FlashBlinkService(Context context, String serviceSimpleName) {
        stopFlashBlinkService(context, serviceSimpleName);
    }

    private Intent getServiceIntent(Context context, String serviceSimpleName) {
        return new Intent().setClassName(context, Camera2BlinkFlashService.class.getPackage().getName() + "." + serviceSimpleName);
    }

    /**
     * The Camera2 torch needs API 23 (Marshmallow).
     */
    public boolean isNotMarshMallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Shows a short toast from any thread: it is posted to the main looper, which a toast needs.
     */
    public void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean hasPermissionsGranted(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
