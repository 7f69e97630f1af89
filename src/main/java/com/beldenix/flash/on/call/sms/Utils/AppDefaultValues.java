/*
 * Holds fixed default counts and timings for flash blinking in one eagerly created shared
 * instance, and reads the battery charge to decide whether flashing may run. getBatteryPercentage
 * reads the current battery broadcast and falls back to the stored threshold preference.
 * isBatteryAvailable compares that reading against the same threshold, whose default is
 * FLASH_PERCENT.
 */
package com.beldenix.flash.on.call.sms.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.beldenix.flash.on.call.sms.R;

public class AppDefaultValues {
    public final int FLASH_CALL_COUNT, FLASH_SMS_COUNT, FLASH_TEST_COUNT, FLASH_NON_STOP_TEST_COUNT, FLASH_SLEEP, FLASH_PERCENT;
    public final int FLASH_ON_TIME, FLASH_OFF_TIME;
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares
     * these constant values.
     */
    private static AppDefaultValues ourInstance = new AppDefaultValues();

    public static AppDefaultValues getInstance() {
        return ourInstance;
    }

    private AppDefaultValues() {
        FLASH_CALL_COUNT = 350;
        FLASH_SMS_COUNT = 3;
        FLASH_TEST_COUNT = 3;
        FLASH_NON_STOP_TEST_COUNT = 350;
        FLASH_SLEEP = 50;
        FLASH_PERCENT = 15;
        FLASH_ON_TIME = 1550;
        FLASH_OFF_TIME = 250;
    }

    public int getBatteryPercentage(Context context) {

        int percent;
        try {
            // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and only
            // returns the last sticky battery intent, which may be null.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryStatus != null) {
                // EXTRA_LEVEL is used as is, with no scaling by EXTRA_SCALE, and gives -1 if the
                // extra is missing.
                percent = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            } else {
                percent = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
            }
        } catch (NullPointerException e) {
            percent = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        } catch (RuntimeException e) {
            percent = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        }
        return percent;
    }


    public boolean isBatteryAvailable(Context context) {
        int battery_threshold_value = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        // The comparison is strict. With the default threshold of 15, a level of 15 returns false
        // and 16 returns true. When the level comes from the fallback path it equals the
        // threshold, so the result is false.
        return this.getBatteryPercentage(context) > battery_threshold_value;
    }

}
