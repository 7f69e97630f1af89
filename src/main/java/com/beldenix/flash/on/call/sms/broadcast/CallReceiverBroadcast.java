/*
 * On each phone-state broadcast, first works out whether now falls in a no-flash window, either
 * the daily timer window from the "FlashOnCall" preferences or any stored date/time range from
 * DBHandler; if it does, only the stop sequence runs. Otherwise a ringing state must pass the
 * lock-screen and ringer-mode checks, and then a blink starts by a route chosen by API level: the
 * legacy camera service up to M, an AsyncTask in this receiver on O and O_MR1, and the Camera2
 * service on other levels when phone permission is granted. The boolean under pref_call_off_key
 * links starting and stopping: RingingMode sets it false before a start, the stop paths set it
 * true, and the in-receiver blink loop checks it to end early.
 */
package com.beldenix.flash.on.call.sms.broadcast;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.AppDefaultValues;
import com.beldenix.flash.on.call.sms.Utils.Feature;
import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.database.DBHandler;
import com.beldenix.flash.on.call.sms.model.DateTimeModel;
import com.beldenix.flash.on.call.sms.services.Camera2BlinkFlashService;
import com.beldenix.flash.on.call.sms.services.CameraBlinkFlashServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles phone-state broadcasts. It starts a flash blink on ringing and stops it on idle or
 * off-hook, gated by preferences, battery state, ringer mode, the timer window and the stored
 * date/time ranges.
 */
public class CallReceiverBroadcast extends BroadcastReceiver {

    Context mContext;
    /**
     * Camera parameters fetched once in flashRunnable and changed and written back on every toggle
     * in flashOnOff.
     */
    private Camera.Parameters params;

    private SimpleDateFormat currentFormatTime, myFormatDate;
    private DBHandler dbHandler;
    private String formattedTime, completeCurrentDate;
    /**
     * True means flashing is suppressed. TimeComparison and dateTimeComparison write it, and
     * onReceive reads it to choose between the start and stop paths.
     */
    private boolean isInNoFlashWindow = false;
    Date dateObjFrom, dateObjTo, dateObjCurrent;
    /**
     * Upper bound on on/off cycles in the in-receiver blink. It and the two times below are set
     * only in the O to O_MR1 branch, just before flashTask runs.
     */
    private int flashCount;
    private int flashSleep;
    private final String TAG = "PHONE STATE";
    private Camera mCamera = null;
    /**
     * Torch state kept here rather than read from the camera; it starts false, so the first toggle
     * turns the torch on.
     */
    private boolean isFlashOn;
    /**
     * Milliseconds; each defaults to 200 when "FlashOnCall" holds no value.
     */
    private int flash_on_time, flash_off_time;
    private SharedPreferences sharedPreferences;
    private List<ActivityManager.RunningServiceInfo> services;


    /**
     * Builds full timestamps for each stored row and for the current minute, and sets the flag
     * true at the first row whose range includes now, both ends included. A row that does not
     * cover now sets the flag false. With no rows the flag keeps its value, and a row that fails
     * to parse leaves it as the previous row set it. Example: a range starting at 9:00 PM and
     * ending at 6:00 AM the next day, checked at 11:30 PM on the start day, gives minutesSinceFrom
     * 150 and minutesUntilTo 390, both at least 0, so the flag is true.
     */
    private void dateTimeComparison() {
        currentFormatTime = new SimpleDateFormat("h:mm a");

        myFormatDate = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();

        List<DateTimeModel> dateTimeModelArrayList = dbHandler.getAllRows();


        for (DateTimeModel values : dateTimeModelArrayList) {
            String timeFrom = values.getTimeFrom();
            String timeTo = values.getTimeTo();
            String dateFrom = values.getDateFrom();
            String dateTo = values.getDateTo();


            // The format keeps only hours and minutes, so both differences are whole minutes and a
            // range ending in the current minute still counts.
            formattedTime = currentFormatTime.format(calendar.getTime());
            Calendar cal = Calendar.getInstance();
            completeCurrentDate = myFormatDate.format(cal.getTime());


            try {
                // These parses throw ParseException when a stored date is not in yyyy-MM-dd form,
                // which skips the row before any comparison.
                Date mCurrentDate = myFormatDate.parse(completeCurrentDate);
                Date mDateFrom = myFormatDate.parse(dateFrom);
                Date mDateTo = myFormatDate.parse(dateTo);

                // In parsing, "hh" also accepts the single-digit hour written by "h:mm a". AM/PM
                // markers follow the default locale, so stored times must use the same markers.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                dateObjFrom = format.parse(dateFrom + " " + timeFrom);
                dateObjTo = format.parse(dateTo + " " + timeTo);
                dateObjCurrent = format.parse(completeCurrentDate + " " + formattedTime);

                long diff1 = dateObjCurrent.getTime() - dateObjFrom.getTime();
                long diff2 = dateObjTo.getTime() - dateObjCurrent.getTime();

                int minutesSinceFrom = (int) (diff1 / (60L * 1000L));
                System.out.println("Difference: From Current: " + minutesSinceFrom);

                int minutesUntilTo = (int) (diff2 / (60L * 1000L));
                System.out.println("Difference: Current To: " + minutesUntilTo);

                if (minutesSinceFrom >= 0 && minutesUntilTo >= 0) {
                    isInNoFlashWindow = true;
                    System.out.println("True");
                    // the first range that covers now decides
                    break;
                } else {
                    isInNoFlashWindow = false;

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept for helpers that run later, including the blink loop on the AsyncTask thread.
        mContext = context;

        sharedPreferences = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);

        this.dbHandler = new DBHandler(mContext);
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);


        // With the timer switch off, no time check runs and the flag is cleared. Unless the timer
        // window has set it, the stored date/time ranges decide the flag.
        boolean isTimerOn = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_timer_switch_key), false, context);
        // The timer runs first, and the stored ranges are checked only when it has not already set
        // the flag.
        if (isTimerOn) {
            TimeComparison();
        } else {
            isInNoFlashWindow = false;
        }
        if (!isInNoFlashWindow) {
            dateTimeComparison();
        }


        // A true flag from TimeComparison or a stored range means any running blink is stopped and
        // none is started, whatever the call state.
        if (!isInNoFlashWindow) {

            try {

                // Both default to true, so unset preferences do not block flashing.
                boolean isPowerButton = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, context);
                boolean isCallMode = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_mode_key), true, context);
                boolean isBattery = AppDefaultValues.getInstance().isBatteryAvailable(context);
                if (isPowerButton && isCallMode && isBattery) {

                    // A broadcast without EXTRA_STATE leaves state null. The equals call then
                    // throws a NullPointerException, which the catch below swallows, so nothing
                    // happens.
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                        Log.e(TAG, "Ringing");

                        boolean isCallStatus = getCallStatus(context);
                        if (isCallStatus) {
                            setCallStatus(true, context);
                        }

                        // False only when the screen is unlocked and the lock-only preference is
                        // on. The call also runs RingingMode, which may already clear the call-off
                        // flag.
                        boolean isBlinkEnabled = isAudioEnable(context);
                        if (isBlinkEnabled) {
                          boolean isPhoneMode=  RingingMode();
                            if (isPhoneMode){

                                Shared.getInstance().saveBooleanToPreferences(mContext.getResources().getString(R.string.call_active), true, context);

                                // Up to M the legacy service is used; O and O_MR1 blink from this
                                // receiver; N, N_MR1 and P or later fall through to the Camera2
                                // service.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                    Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), mContext, CameraBlinkFlashServices.class.getSimpleName());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {

                                    flashCount = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_flash_amount_key), AppDefaultValues.getInstance().FLASH_CALL_COUNT, context);
                                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);

                                    // The loop runs on an AsyncTask background thread, so
                                    // onReceive returns while blinking continues.
                                    new flashTask().execute();
                                } else {
                                    boolean isGranted = Shared.getInstance().hasPermissionsGranted(Shared.getInstance().PHONE, mContext);

                                    // Without the phone permission no blink starts on these
                                    // levels.
                                    if (isGranted) {
                                        try {

                                            // An IllegalArgumentException from the start call is
                                            // caught and ignored, and the call then gets no blink.
                                            Shared.getInstance().startFlashBlinkService(mContext, Camera2BlinkFlashService.class.getSimpleName(), Feature.CALL.name());

                                        }
                                        catch (IllegalArgumentException ex){

                                        }
                                    }
                                }
                            }
                        }

                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                        // Only idle clears call_active; off-hook leaves it set while the call is
                        // answered.
                        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                            Log.e("PHONE STATE", "IDLE");
                            Shared.getInstance().saveBooleanToPreferences(mContext.getResources().getString(R.string.call_active), false, context);

                        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            Log.e("PHONE STATE", "OFF HOOK");

                        }

                        setCallStatus(false, context);
                        // Setting the call-off flag before any stop is the only way to end the
                        // O/O_MR1 loop, which runs outside any service and checks this flag at the
                        // start of each cycle.
                        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                            Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());

                        }
                        else {
                            // Sent on every level above M, including O and O_MR1, where the blink
                            // came from flashTask.
                            Shared.getInstance().stopCamera2FlashBlinkService(mContext, Camera2BlinkFlashService.class.getSimpleName());

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            // Inside the timer window or a stored range the same stop sequence runs for every state,
            // ringing included.
            try {

                // Same stop sequence as for idle or off-hook, so a call ringing inside a no-flash
                // window also ends a blink that is already running.
                setCallStatus(false, context);
                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());

                }
                else {
                    Shared.getInstance().stopCamera2FlashBlinkService(mContext, Camera2BlinkFlashService.class.getSimpleName());

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * Has no input or result; it only moves the blocking blink loop off the receiver's thread, and
     * it reads the fields of the receiver that started it.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            flashRunnable();
            return null;
        }

    }

    /**
     * Camera.open() takes the first back-facing camera. Any failure, such as the camera being held
     * elsewhere, ends the blink, releases a camera it had opened, and shows a toast through the
     * main thread.
     */
    void flashRunnable() {
        try {
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();

            // continuous blink
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);

                // Read once per cycle, so a stop takes effect at most one on-plus-off period
                // later.
                boolean isCallOff = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_call_off_key), false, mContext);

                if (isCallOff) {
                    break;
                }

                blinkFlash();
            }


            // Also reached after an early break, so the camera is released whenever the loop ends
            // without an exception.
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
            }
            Shared.getInstance().showToast(mContext, "Camera is used by another app flash will not Blink");
        }


    }

    /**
     * One cycle: toggle on, sleep the on time, toggle off, sleep the off time. An interrupt
     * restores the thread's interrupt status before leaving.
     */
    void blinkFlash() {

        flashOnOff(); //turn on

        try {
            Thread.sleep(flash_on_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
            return;
        }

        flashOnOff(); //turn off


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
     * Each call flips between torch and off by reading isFlashOn, writing the changed mode back
     * through the shared params object.
     */
    private void flashOnOff() {

        if (isFlashOn) {
            // turn off flash
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            // turn on flash
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }

    /**
     * Compares times of day only, parsed as "hh:mm a" from TIME_FROM and TIME_TO. When TIME_FROM is
     * after TIME_TO the window crosses midnight, and the flag becomes false only when now is both
     * earlier than TIME_FROM and later than TIME_TO; otherwise it is true only between the two. A
     * missing or empty value throws ParseException and leaves the flag unchanged.
     */
    private void TimeComparison() {

        try {
            Calendar calendar = Calendar.getInstance();
            currentFormatTime = new SimpleDateFormat("h:mm a");
            formattedTime = currentFormatTime.format(calendar.getTime());

            // The results carry only a time of day on the epoch's first date, so the calendar date
            // plays no part.
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
            dateObjFrom = format.parse(sharedPreferences.getString("TIME_FROM", ""));
            dateObjTo = format.parse(sharedPreferences.getString("TIME_TO", ""));
            dateObjCurrent = format.parse(formattedTime);

            long diff1 = dateObjCurrent.getTime() - dateObjFrom.getTime();
            long diff2 = dateObjTo.getTime() - dateObjCurrent.getTime();

            int minutesSinceFrom = (int) (diff1 / (60L * 1000L));
            System.out.println("Difference: From Current: " + minutesSinceFrom);

            int minutesUntilTo = (int) (diff2 / (60L * 1000L));

            // Example: from 10:00 PM to 6:00 AM, now 11:00 PM gives minutesSinceFrom 60 and
            // minutesUntilTo -1020. From is after to, so false needs both to be negative; only one
            // is, so the flag is true.
            if (dateObjFrom.after(dateObjTo) ? minutesSinceFrom < 0 && minutesUntilTo < 0 : minutesSinceFrom < 0 || minutesUntilTo < 0) {
                isInNoFlashWindow = false;

            } else {
                isInNoFlashWindow = true;

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pref_call_status_key, which defaults to false when no value has been stored.
     */
    private boolean getCallStatus(Context context) {
        return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_status_key), false, context);
    }

    private void setCallStatus(boolean callStatus, Context context) {
        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_status_key), callStatus, context);
    }

    /**
     * With the keyguard showing it returns true whatever the lock-only preference says.
     */
    private boolean isAudioEnable(Context context) {

        boolean alertOnlyWhenLocked = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if ((keyguardManager.inKeyguardRestrictedInputMode())) {
            RingingMode();
            return true;

        } else {
            // it is not locked
            if (alertOnlyWhenLocked) {
                return false;
            } else {

                RingingMode();
                return true;
            }
        }
    }

    /**
     * Maps the current ringer mode to its preference: silent defaults to false, normal and vibrate
     * to true. On a match it clears the call-off flag so the previous call's end does not stop
     * this call's blink, and returns true. Any other ringer mode value returns false.
     */
    private boolean RingingMode() {

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {

            case AudioManager.RINGER_MODE_SILENT:
                boolean silent = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), false, mContext);
                if (silent) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);

                    return true;
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                boolean normalMode = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_normal_mode_key), true, mContext);
                if (normalMode) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);

                    return true;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                boolean vibrationMode = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_vibrate_key), true, mContext);
                if (vibrationMode) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);

                    return true;
                }
                break;
        }

        return false;
    }

}
