/*
 * Blinks the camera torch a set number of times for a call, SMS, notification or test feature, as
 * a foreground service on Android O and above. onCreate posts the foreground notification.
 * onStartCommand reads the feature from the intent and loads the flash count and on/off times from
 * preferences or fixed values, then hands off to an AsyncTask that only starts a plain thread.
 * That thread switches the torch on and off once per pass and stops the service when done.
 * onDestroy interrupts it, which ends the current sleep and the loop, and the fields written by
 * onStartCommand are read by that thread.
 */
package com.beldenix.flash.on.call.sms.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.AppDefaultValues;
import com.beldenix.flash.on.call.sms.Utils.Feature;
import com.beldenix.flash.on.call.sms.Utils.NOtificationHelper;
import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.broadcast.CallReceiverBroadcast;

public class Camera2BlinkFlashService extends Service {

    Context context;
    Thread thread;
    /**
     * Number of loop passes; each pass is at most one on/off blink.
     */
    private int flashCount;
    private int flashSleep;
    NOtificationHelper helper;
    /**
     * volatile because onStartCommand writes it on the main thread while the blink thread reads
     * it.
     */
    volatile boolean isCall;
    /**
     * Milliseconds the torch stays lit per blink; 200 unless the preference holds another value.
     */
    private int flash_on_time ;
    /**
     * Milliseconds the torch stays dark after each blink; 200 unless the preference holds another
     * value.
     */
    private int flash_off_time ;
    private SharedPreferences sharedPreferences;

    public Camera2BlinkFlashService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences file that the on/off times below are read from; it is opened again on each
        // start.
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        try {
            // A null intent, or a missing or unknown feature extra, throws here. The exception is
            // caught and printed, no blinking starts, the service stops, and START_STICKY is still
            // returned.
            Bundle bundle = intent.getExtras();
            String ft = bundle.getString(getString(R.string.feature_type));
            Feature feature = Feature.valueOf(ft);
            switch (feature) {
                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), AppDefaultValues.getInstance().FLASH_SLEEP, getApplicationContext());
                    // SMS uses the sms-specific keys, while CALL, TEST and NON_STOP share
                    // mypref_on_time and mypref_off_time.
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time",200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time",200);
                    break;

                case CALL:
                    // Only the call path also breaks on the call-off preference.
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), AppDefaultValues.getInstance().FLASH_CALL_COUNT, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), AppDefaultValues.getInstance().FLASH_SLEEP, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time",200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time",200);
                    break;

                case NOTIFICATION:
                    // Fixed values: 3 blinks of 200 ms on and 200 ms off, about 1.2 seconds in
                    // total.
                    flashCount = 3;
                    flashSleep = 200;
                    flash_on_time = 200;
                    flash_off_time = 200;
                    break;

                    // Same count and on/off keys as SMS.
                    case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time",200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time",200);
                    break;

                case TEST:
                    // Both test modes take their counts from AppDefaultValues, not from user
                    // preferences.
                    flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time",200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time",200);
                    break;

                case NON_STOP:
                    flashCount = AppDefaultValues.getInstance().FLASH_NON_STOP_TEST_COUNT;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time",200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time",200);
                    break;

                // Reached only by Feature values not listed above; the fields keep earlier values,
                // or zero on a first start, and with a count of zero the thread ends at once and
                // stops the service.
                default:

                    break;
            }

            // Each start launches a new blink thread through the task and stores it in thread,
            // replacing any earlier reference.
            new flashTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed; such a restart
        // may pass a null intent, which the catch above turns into a stop.
        return START_STICKY;
    }

    /**
     * On Android O and above, creates the notification channel and promotes the service to the
     * foreground with notification id 1; below O it does nothing. A NullPointerException falls
     * back to a plainer notification on the same channel id, and any other exception is swallowed.
     */
    public void getting_orieo_notification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_NAME = getString(R.string.app_name);
                String CHANNEL_ONE_ID = "Flash_on_call_Service";

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Flash on Call and SMS");

                NotificationManager manager_;
                manager_ = getSystemService(NotificationManager.class);
                manager_.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                        .setContentTitle("Flash on Call and SMS")
                        .setSmallIcon(R.mipmap.ic_launcher);
                Notification notification = notificationBuilder.build();
                startForeground(1, notification);


            }
        } catch (NullPointerException e) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Flash_on_call_Service")
                    .setContentTitle("Flash on Call and SMS Exc")
                    .setSmallIcon(R.mipmap.ic_launcher);
            Notification notification = notificationBuilder.build();
            startForeground(1, notification);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs the blink loop on its own thread so the sleeps never block the service's main thread;
     * the AsyncTask thread that calls this returns straight away.
     */
    void initBlink() {
        thread = new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // The call-off preference is read on every pass. For calls it breaks the loop;
                    // for other features it only skips that pass. Destroying the service
                    // interrupts the thread, which ends the loop for every feature.
                    for (int i = 0; i < flashCount && !isInterrupted(); i++) {
                        Log.e("loop ", "at " + i);
                        if (isCall) {
                            // onDestroy sets thread to null, so this check also breaks the call
                            // loop once the service is destroyed.
                            if (thread != null && !thread.isInterrupted() && !Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                                startBlinkingFlash();
                            } else {
                                break;
                            }
                        } else {
                            if (!Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                                startBlinkingFlash();
                            }
                        }
                    }
                    // Reached after the last pass, a break or an interrupt; stopSelf leads to
                    // onDestroy, which interrupts this already finishing thread.
                    stopSelf();
                } catch (Exception e) {
                    // Only exceptions thrown outside startBlinkingFlash, which catches its own,
                    // reach here; if showing the toast also throws, the service stops.
                    try {
                        Toast.makeText(Camera2BlinkFlashService.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                        stopSelf();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * One blink: torch on for flash_on_time ms, then off for flash_off_time ms, so a pass lasts
     * their sum, 400 ms with the 200 ms defaults. Only the first camera id is used. Below API 23 a
     * pass does nothing and returns at once.
     */
    private void startBlinkingFlash() {

        if(Build.VERSION.SDK_INT >= 23) {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, true);

                try {
                    Thread.sleep(flash_on_time);
                } catch (InterruptedException e) {
                    // The torch is switched off first, so an interrupt during the lit phase does
                    // not leave it on.
                    camManager.setTorchMode(cameraId, false);
                    Log.e("Interrupt 1",e.toString());
                    // Thread.sleep clears the interrupt flag when it throws; setting it again lets
                    // the loop's isInterrupted check end the loop.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                    return;
                }
                camManager.setTorchMode(cameraId, false);

                try {
                    Thread.sleep(flash_off_time);
                } catch (InterruptedException e) {
                    camManager.setTorchMode(cameraId, false);
                    Log.e("Interrupt 2",e.toString());
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                    return;
                }

            }catch (Exception e){
                // Camera errors, such as an empty camera id list or a torch that cannot be set,
                // are logged and the loop goes on to its next pass.
                e.printStackTrace();
                Log.e("Exception",e.toString());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Foreground status is requested here, once per service instance, before any start command
        // runs.
        getting_orieo_notification();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("On Destroy", "Destroy");
        // The interrupt wakes the blink thread from its sleep; clearing the field also makes the
        // call loop's thread != null check fail.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }

    }

    /**
     * Exists only to call initBlink off the main thread; doInBackground returns as soon as the
     * blink thread has started.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            initBlink();

            return null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start intents.
        return null;
    }

    CallReceiverBroadcast batteryNotifyReceiver;
}
