/*
 * Listens for posted notifications and blinks the camera flash when the notification comes from
 * the default SMS app or from a package that is enabled in preferences. onNotificationPosted reads
 * several preference flags and drops notifications that are stale or that come from this app. On
 * API up to 23, and on 24–25 and 28 and above, it starts CameraBlinkFlashServices through Shared
 * with the SMS or NOTIFICATION feature. On API 26–27 it blinks inside this service: it sets the
 * flashCount, flash_on_time and flash_off_time fields and runs flashTask, which uses this class's
 * own flashRunnable, blinkFlash and flashOnOff. Before any blinking it resets the call-off
 * preference to false.
 */
package com.beldenix.flash.on.call.sms.services;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.AppDefaultValues;
import com.beldenix.flash.on.call.sms.Utils.Feature;
import com.beldenix.flash.on.call.sms.Utils.Shared;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

    /**
     * Set in onCreate; onNotificationPosted and flashRunnable use it, so they depend on onCreate
     * having run first.
     */
    Context context;
    private boolean isFlashOn;
    private int flashSleep;
    private int flashCount;
    private int flash_on_time;
    private int flash_off_time;

    private Camera.Parameters params = null;
    private Camera mCamera = null;
    private SharedPreferences sharedPreferences;


    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {


        String packageName = sbn.getPackageName();
        String defaultSmsApp = "";
        String tickerText = "";


        // The posting package name is the preference key, with a default of false, so an app never
        // flashes until its key is set to true.
        boolean isFlashBlinkEnable = Shared.getInstance().getBooleanValueFromPreference(packageName, false, getApplicationContext());
        boolean isPowerOn = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        boolean isSmsNotificationEnable = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        boolean IsAppEnabled = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());
        sharedPreferences = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);


        // getDefaultSmsPackage exists from API 19. On older versions, or if it throws,
        // defaultSmsApp keeps its initial value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            }
            catch(RuntimeException e)
            {
            }
        }

        // Ignore notifications posted more than two seconds ago
        long when = sbn.getNotification().when;
        long now = System.currentTimeMillis();
        // For example, a notification stamped 2500 ms before now is skipped, and one stamped 1500
        // ms before now is handled.
        if(now-when>2000){return;}


        if (sbn.getNotification().tickerText != null) {
            tickerText = sbn.getNotification().tickerText.toString();
        }


        // Skips this app's own notifications.
        if (packageName.equalsIgnoreCase(getPackageName())) {
            return;
        }


        if (packageName.equalsIgnoreCase(defaultSmsApp)) {
            // While the call_active flag is true, SMS notifications do not flash.
            if (!Shared.getInstance()
                    .getBooleanValueFromPreference(context.getResources().getString(R.string.call_active), false, context)) {
                // All five checks must pass: master power, SMS switch, the ringer-mode rule, the
                // lock-screen rule and the battery check.
                if (isPowerOn && isSmsNotificationEnable && isAudioEnable_sms(getApplicationContext()) && Alert_only_whenLocked(getApplicationContext()) && AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                    // Cleared before starting so that a true value left over from earlier does not
                    // end the blink loop at its first check.
                    Shared.getInstance()
                            .saveBooleanToPreferences(
                                    getResources().getString(R.string.pref_call_off_key),
                                    false,
                                    context);

                        // Three SDK ranges are handled: up to 23 starts the service with one
                        // argument order, 26–27 blinks in process, and everything else (24, 25, 28
                        // and above) uses the other startFlashBlinkService overload.
                        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
                            Shared.getInstance().startFlashBlinkService(Feature.SMS.name(),context,CameraBlinkFlashServices.class.getSimpleName());
                    }
                    else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && Build.VERSION.SDK_INT<=Build.VERSION_CODES.O_MR1) {
                       flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());

                        flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                        flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                        new flashTask().execute();
                    }
                    else {
                        Shared.getInstance().startFlashBlinkService(getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName(), Feature.SMS.name());
                    }

                    try {
                        // Clears any pending interrupt so that the 1500 ms sleep is not cut short,
                        // holding this callback for that time before it returns.
                        Thread.interrupted();
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Only notifications with non-empty ticker text go on to the flash checks.
            if (!tickerText.equalsIgnoreCase("")) {
                // Unlike the SMS path, this one skips the ringer-mode and lock-screen rules but
                // also needs the per-package flag and the app-wide notification switch.
                if (isPowerOn && isFlashBlinkEnable && isSmsNotificationEnable && IsAppEnabled && AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                    Shared.getInstance()
                            .saveBooleanToPreferences(
                                    getString(R.string.pref_call_off_key),
                                    false,
                                    this);

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                        Shared.getInstance().startFlashBlinkService(Feature.NOTIFICATION.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                    else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && Build.VERSION.SDK_INT<=Build.VERSION_CODES.O_MR1) {
                        // Same fixed pattern as the NOTIFICATION feature: 3 × (50 + 50) ms, about
                        // 300 ms in total.
                        flashCount = 3;
                        flash_on_time  = 50;
                        flash_off_time = 50;
                        new flashTask().execute();
                    }
                    else
                        Shared.getInstance().startFlashBlinkService(getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName(), Feature.NOTIFICATION.name());
                    try {
                        Thread.interrupted();
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * Returns true whenever the keyguard restricts input. Otherwise it returns true only if the
     * SCREEN_OFF_ON preference is false; for example, with the device unlocked and the preference
     * true, it returns false.
     */
    private boolean Alert_only_whenLocked(Context context) {
        boolean alertOnlyWhenLocked = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (myKM.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            return !alertOnlyWhenLocked;
        }
    }


    /**
     * Reads the fields that onNotificationPosted sets just before it starts flashTask. On failure
     * it releases the camera and shows a toast, but unlike the service version it has nothing to
     * stop.
     */
    void flashRunnable() {
        try {
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);
                if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_off_key), false, context)) {
                    break;
                }
                blinkFlash();
            }
            mCamera.stopPreview();
            mCamera.release();

        }catch (Exception e)
        {
            if (mCamera != null) {
                mCamera.release();
            }
            Shared.getInstance().showToast(context, "Camera is used by another app flash will not Blink");
        }
    }

    /**
     * Two toggles per call leave isFlashOn as it started; an interrupt during the on-time restores
     * the flag and returns before turning the torch off.
     */
    void blinkFlash() {
        flashOnOff();
        try {
            Thread.sleep(flash_on_time);

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
            return;
        }

        flashOnOff();

        try {

            Thread.sleep(flash_off_time);

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 2", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    /**
     * params and mCamera must have been set by flashRunnable before this is called.
     */
    private void flashOnOff() {
        if (isFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }



    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg", "Notification Removed");
    }

    /**
     * Maps the current ringer mode to its preference: silent defaults to false, while vibrate and
     * normal default to true. Any other mode leaves enableFlash false.
     */
    private boolean isAudioEnable_sms(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isRingtone = false;
        boolean enableFlash = false;

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                String silentKey = context.getString(R.string.pref_silent_key);
                isRingtone = Shared.getInstance().getBooleanValueFromPreference(silentKey, false, context);
                enableFlash = isRingtone;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                String vibrateKey = context.getString(R.string.pref_vibrate_key);
                isRingtone = Shared.getInstance().getBooleanValueFromPreference(vibrateKey, true, context);
                enableFlash = isRingtone;
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                String normalKey = context.getString(R.string.pref_normal_mode_key);
                isRingtone = Shared.getInstance().getBooleanValueFromPreference(normalKey, true, context);
                enableFlash = isRingtone;
                break;
        }

        return enableFlash;

    }

    /**
     * Keeps the blink sleeps off the main thread by running flashRunnable on the AsyncTask worker.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params1) {
            flashRunnable();
            return null;
        }
    }


}
