/*
 * Blinks the camera flash a set number of times in a background task, with the count and timing
 * chosen by the feature name passed in the start intent. onStartCommand maps that feature to
 * flashCount, flash_on_time and flash_off_time, then starts flashTask, which runs flashRunnable
 * off the main thread. flashRunnable opens the camera and calls blinkFlash once per blink. Each
 * blinkFlash toggles the torch twice through flashOnOff, and the isFlashOn field carries the torch
 * state between those toggles. The pref_call_off_key preference is read before every blink, so
 * other code can end the loop early, after which the camera is released and the service stops
 * itself.
 */
package com.beldenix.flash.on.call.sms.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.AppDefaultValues;
import com.beldenix.flash.on.call.sms.Utils.Feature;
import com.beldenix.flash.on.call.sms.Utils.Shared;

public class CameraBlinkFlashServices extends Service {
    private Camera               mCamera          = null;
    private boolean              isFlashOn;
    private Camera.Parameters    params;
    private int                  flashCount;
    private boolean              isCall;
    private SharedPreferences sharedPreferences;
    private int                  flash_on_time;
    private int                  flash_off_time;
    private SharedPreferences.Editor prefEditor;
    SharedPreferences prefs;

    /**
     * Each loop pass is one on/off cycle, so a run lasts about flashCount × (on + off) ms; for
     * example 5 × (200 + 200) = 2000 ms. Any exception, such as Camera.open failing while the
     * camera is busy, releases the camera if it was opened, shows a toast and stops the service.
     */
    void flashRunnable() {
        try
        {
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);
                // The flag is read before every blink rather than once, so setting it to true
                // elsewhere stops the flashing at the next cycle boundary.
                if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                    break;
                }

                blinkFlash();
            }
            mCamera.stopPreview();
            mCamera.release();
            stopSelf();
        }
        catch (Exception e)
        {
           if (mCamera != null) {
               mCamera.release();
           }
           Shared.getInstance().showToast(CameraBlinkFlashServices.this, "Camera is used by another app flash will not Blink");
           stopSelf();
        }
    }

    /**
     * Two toggles per call bring isFlashOn back to its starting value. If the first sleep is
     * interrupted, the interrupt flag is restored and the method returns before the second toggle.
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Blink timings come from this preferences file and default to 200 ms when unset.
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);

       // If the intent is null, has no extra, or names no Feature constant, the exception is
       // caught below, no blinking starts and the service stops.
       try {
            String feature = intent.getExtras().getString(getString(R.string.feature_type));
            Feature featureType = Feature.valueOf(feature);

            // Each case sets the count and the timings. CALL, TEST and NON_STOP use the shared
            // on/off keys, SMS and SMS_TEST use the separate SMS keys, and NOTIFICATION uses fixed
            // values: three blinks of 50 ms on and 50 ms off.
            switch (featureType) {
                case TEST:
                    flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;

                case CALL:
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key),
                            AppDefaultValues.getInstance().FLASH_CALL_COUNT, getApplicationContext());

                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;

                case NON_STOP:
                    flashCount = AppDefaultValues.getInstance().FLASH_NON_STOP_TEST_COUNT;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;

                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key),
                            AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());

                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;

                case NOTIFICATION:
                    flashCount = 3;
                    flash_on_time = 50;
                    flash_off_time = 50;
                    break;

                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key),
                            AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
            }

            // For a call, if the call-off flag is already true, the service stops without opening
            // the camera.
            if (isCall) {
                if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                    stopSelf();
                } else
                    new flashTask().execute();
            } else {
                new flashTask().execute();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            stopSelf();
        }
        // Returned even when setup failed and stopSelf was called.
        return Service.START_STICKY;
    }

    /**
     * Chooses torch or off from isFlashOn and writes the whole params object back each time.
     * params and mCamera must already be set by flashRunnable.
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


    /**
     * Runs flashRunnable on the AsyncTask worker so the blink sleeps do not block the main thread.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params1) {
            flashRunnable();
            return null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OnDestroy", "Thread");
    }
}
