/*
 * Receives notification-state events from all apps and decides whether to start the flash blink
 * service. For each event it first checks whether the source is the default SMS app. If so, and
 * the power, SMS, lock-screen, ringer-mode and battery conditions all pass, it starts an SMS
 * blink. The default SMS app then counts as whitelisted, and any whitelisted app (a true boolean
 * preference keyed by its package name) goes through a second chain of checks: the notification
 * setting, battery, a Notification payload, the presence of the package key and the ringer mode.
 * If all pass, a NOTIFICATION blink starts. Because of this, one event from the default SMS app
 * can start both an SMS and a NOTIFICATION blink. Pre-Marshmallow devices use
 * CameraBlinkFlashServices for the notification blink; later ones use Camera2BlinkFlashService.
 */
package com.beldenix.flash.on.call.sms.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.AppDefaultValues;
import com.beldenix.flash.on.call.sms.Utils.Feature;
import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.services.Camera2BlinkFlashService;
import com.beldenix.flash.on.call.sms.services.CameraBlinkFlashServices;

public class MyAccessibilityService extends AccessibilityService {

    private static Camera cam;
    private Camera.Parameters params;
    private boolean isLightOn = false;
    private int flashSleep;
    private int flashCount;
    Toast toast;

    private final String SYSTEM_UI_PACKAGE = "com.android.systemui";
    private final String ANDROID_PACKAGE = "android";
    private final String TAG = MyAccessibilityService.class.getSimpleName();

    int matchingIndex = -1;
    Boolean isDefaultSmsApp = false;
    Runnable flashBlinkRunnable;



    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        final int eventType = event.getEventType();
        final String packageName = (String) event.getPackageName();

        String defaultSmsPackage = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Refreshed on each event, so a change of the default SMS app applies right away.
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        }

        if (packageName.equals(ANDROID_PACKAGE) || packageName.equals(SYSTEM_UI_PACKAGE)) {
        }
        if (packageName.equalsIgnoreCase(defaultSmsPackage)) {
            isDefaultSmsApp = true;
        } else {
            isDefaultSmsApp = false;
        }

        // The same package-keyed preference GetInstalledApps shows as the checked state,
        // defaulting to false for apps never toggled.
        boolean isWhitelisted_app = Shared.getInstance().getBooleanValueFromPreference(packageName, false, getApplicationContext());
        boolean isPowerLevelFlash = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        boolean isSmsFlashEnabled = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        boolean isNotificationFlashOn = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());

        /*========SMS ========*/
        if (isDefaultSmsApp) {

            if (isPowerLevelFlash) {
                if (isSmsFlashEnabled) {
                    if (Alert_only_whenLocked(getApplicationContext())) {
                        if (isAudioEnable(getApplicationContext())) {
                            if (AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                                // The event type is checked last, so every preference, lock and
                                // battery lookup above runs first for each event.
                                if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                                    Log.e("Package Found", packageName);
                                    // Clears the call-off flag before starting the SMS blink.
                                    Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key), false, getApplicationContext());
                                    if(Shared.getInstance().isNotMarshMallow()) {
                                        Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                                    }
                                    else {
                                        Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // the default SMS app also flashes as a notification app
            isWhitelisted_app = true;

        }
        if (isWhitelisted_app) {
            if (isNotificationFlashOn) {
                if (AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                    if (event.getParcelableData() instanceof Notification) {
                        // Requires a stored preference entry for this package. The default SMS app
                        // passes the whitelist check without one but still stops here unless its
                        // key exists.
                        if (Shared.getInstance().containsKey(packageName, getApplicationContext())) {
                            if (isAudioEnable(getApplicationContext())) {
                                if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                                    Log.e("Package Found", packageName);
                                    if(Shared.getInstance().isNotMarshMallow()) {
                                        Shared.getInstance().startFlashBlinkService(Feature.NOTIFICATION.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                                    }
                                    else {
                                        // This overload takes its arguments in the order context,
                                        // service name, then feature name.
                                        Shared.getInstance().startFlashBlinkService(getApplicationContext(), Camera2BlinkFlashService.class.getSimpleName(), Feature.NOTIFICATION.name());
                                    }

                                }
                            }

                        }
                    }
                }

            }
        }
    }


    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Limits delivery to notification-state changes. This matches the event-type checks in
        // onAccessibilityEvent.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // Waits 100 ms after the most recent event of a type before delivering it, which throttles
        // bursts of notifications.
        info.notificationTimeout = 100;
        this.setServiceInfo(info);

    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Returns true whenever the keyguard is restricting input. Otherwise it returns the inverse of
     * the "only when locked" preference. For example, with the preference on and the screen
     * unlocked it returns false; with the preference off it always returns true.
     */
    private boolean Alert_only_whenLocked(Context context) {

        boolean alertOnlyWhenLocked = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        boolean isAlertAllowed = false;
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            isAlertAllowed = true;
        } else {
            isAlertAllowed = !alertOnlyWhenLocked;
        }

        return isAlertAllowed;
    }


    /**
     * Maps the current ringer mode to its own preference: silent defaults to false, vibrate and
     * normal default to true, and any other mode returns false.
     */
    private boolean isAudioEnable(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);

            case AudioManager.RINGER_MODE_VIBRATE:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true, context);

            case AudioManager.RINGER_MODE_NORMAL:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true, context);

            default:
                return false;
        }

    }



}
