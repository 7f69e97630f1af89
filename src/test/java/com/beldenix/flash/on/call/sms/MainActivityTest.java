/*
 * Drives MainActivity under Robolectric and checks what its switches, rows, dialogs and menu do:
 * the values written to the FlashOnCall preferences, text colours, enabled states, and the
 * activities and services started. Each test builds a fresh activity through start(). Where the
 * screen must show stored values, the test seeds the preferences first, and it reads flags back
 * through stored() after each action. The helpers idle the main looper after setup and after
 * clicks. That lets posted work, dialog callbacks and the time pickers' fragment transactions
 * finish before anything is asserted.
 */
package com.beldenix.flash.on.call.sms;

import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.activities.MainActivity;
import com.beldenix.flash.on.call.sms.activities.NotificationsAppsActivity;
import com.beldenix.flash.on.call.sms.activities.TimeActivity;
import com.beldenix.flash.on.call.sms.services.Camera2BlinkFlashService;
import com.beldenix.flash.on.call.sms.services.NotificationService;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, through MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both fields are set in setUp before each test; preferences is the FlashOnCall file opened in
     * private mode, which the tests seed and read back.
     */
    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = Device.setUp();
        preferences = app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the idle then runs
     * anything those callbacks posted to the main looper, so the test sees the settled screen.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * performClick runs the listener at once; the idle then runs what it posted, such as a dialog
     * being shown or dismissed or a fragment transaction being committed, so the next line sees
     * the result.
     */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a flag under the key Device.pref gives for a string resource; a missing key reads as
     * false, so this cannot tell an unset flag from a stored false.
     */
    private boolean stored(int key) {
        return preferences.getBoolean(Device.pref(key), false);
    }

    private int color(MainActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getCurrentTextColor();
    }

    /**
     * Puts this app's NotificationService, written as package/class, into the secure setting that
     * lists granted notification listeners, so a later check of that setting finds access granted;
     * putString replaces the whole value rather than appending to it.
     */
    private void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationService.class.getName());
    }

    @Test
    public void startShowsStoredSettingsAndStoresPowerOnTheFirstTime() {
        // Seeded before start() so the activity reads them as it comes up; normal mode and
        // screen-off are left unset.
        Shared.getInstance().saveBooleanToPreferences(Device.pref(R.string.pref_silent_key), true, app);
        Shared.getInstance().saveIntToPreferences(Device.pref(R.string.pref_battery_percent), 40, app);
        preferences.edit().putString("TIME_FROM", "3:05 PM").commit();

        MainActivity activity = start().get();

        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_silent)).isChecked());
        // Neither switch was seeded, so these two lines show what the screen gives when no value
        // is stored.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_normal)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_screen_off)).isChecked());
        // The stored 40 is shown as the number, a space and a percent sign.
        assertEquals("40 %", ((TextView) activity.findViewById(R.id.batteryPercentCount)).getText().toString());
        assertEquals("3:05 PM", ((TextView) activity.findViewById(R.id.starttimetextview)).getText().toString());
        // Starting the activity writes both the power flag and the first-time flag.
        assertTrue(stored(R.string.pref_power_key));
        assertTrue(stored(R.string.pref_first_time_key));
        // These are checked after the idle in start(), so any ad answer posted to the main looper
        // has already been handled.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_adplaceholder_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_adplaceholder_2).getVisibility());
    }

    @Test
    public void switchesStoreTheirFlagsAndRecolourTheirRows() {
        MainActivity activity = start().get();
        // A row shows white text when its mode is on and text_disable_color when it is off.
        int white = app.getColor(R.color.white);
        int disabled = app.getColor(R.color.text_disable_color);

        // Normal, vibrate and call alerts are turned off here and silent is turned on; no idle
        // runs, so these checks rely on the listeners acting at once.
        activity.findViewById(R.id.switch_normal).performClick();
        activity.findViewById(R.id.switch_vibrate).performClick();
        activity.findViewById(R.id.switch_silent).performClick();
        activity.findViewById(R.id.call_alerts).performClick();
        // Read with default true, so each false proves a stored false rather than a missing key.
        assertFalse(preferences.getBoolean(Device.pref(R.string.pref_normal_mode_key), true));
        assertFalse(preferences.getBoolean(Device.pref(R.string.pref_vibrate_key), true));
        assertTrue(stored(R.string.pref_silent_key));
        assertFalse(preferences.getBoolean(Device.pref(R.string.pref_call_mode_key), true));
        assertEquals(disabled, color(activity, R.id.normal_txt));
        assertEquals(disabled, color(activity, R.id.vibrate_txt));
        assertEquals(white, color(activity, R.id.silent_txt));
        assertEquals(disabled, color(activity, R.id.call_alerts_text));
        // With call alerts off, the row that opens the call flash settings is disabled as well.
        assertFalse(activity.findViewById(R.id.call_setting_layout).isEnabled());

        // The two timing rows stay disabled until the timer switch is turned on.
        assertFalse(activity.findViewById(R.id.flashstartTimingSetting).isEnabled());
        activity.findViewById(R.id.timerswitch).performClick();
        assertTrue(stored(R.string.pref_timer_switch_key));
        assertTrue(activity.findViewById(R.id.flashstartTimingSetting).isEnabled());
        assertTrue(activity.findViewById(R.id.flashENDTimingSetting).isEnabled());
        assertEquals(white, color(activity, R.id.tvInfostarttime));
    }

    @Test
    public void smsSwitchAsksForNotificationAccess() {
        ActivityController<MainActivity> controller = start();
        SwitchCompat sms = controller.get().findViewById(R.id.switch_sms);
        // The switch starts off because no notification access has been granted yet.
        assertFalse(sms.isChecked());

        sms.performClick();
        // The flag is stored on the click, before access is settled, and is taken back when the
        // prompt is refused.
        assertTrue(stored(R.string.pref_sms_key));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(sms.isChecked());
        assertFalse(stored(R.string.pref_sms_key));

        sms.performClick();
        // Accepting the prompt starts the system's notification listener settings screen.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // This stands for the user granting access on that screen; pause and resume run the
        // activity's resume path again, after which both the switch and the flag are on.
        grantNotificationAccess();
        controller.pause().resume();
        assertTrue(sms.isChecked());
        assertTrue(stored(R.string.pref_sms_key));
    }

    @Test
    public void onlyWhenLockedKeepsItsFlagOnOkAndDropsItOnCancel() {
        MainActivity activity = start().get();
        SwitchCompat locked = activity.findViewById(R.id.switch_screen_off);

        // Turning the switch on opens a dialog; its save button closes the dialog and keeps the
        // flag.
        click(locked);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.save_locked));
        assertFalse(dialog.isShowing());
        assertTrue(locked.isChecked());
        assertTrue(stored(R.string.SCREEN_OFF_ON));

        // Turning the switch off clears the flag without any dialog button being pressed.
        click(locked);
        assertFalse(stored(R.string.SCREEN_OFF_ON));
        // The switch is turned on again but the dialog is cancelled, so the switch and the flag
        // both end off.
        click(locked);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.locked_cancel));
        assertFalse(locked.isChecked());
        assertFalse(stored(R.string.SCREEN_OFF_ON));
    }

    @Test
    public void timePickersStoreAndShowTheWindow() {
        MainActivity activity = start().get();
        // The timer switch enables the two timing rows, which stay disabled otherwise.
        click(activity.findViewById(R.id.timerswitch));
        // 21:40 is stored and shown as 9:40 PM and 12:20 as 12:20 PM: a 12-hour clock with no
        // leading zero, where noon keeps 12. An end earlier than the start is accepted.
        pickTime(activity, R.id.flashstartTimingSetting, 21, 40);
        pickTime(activity, R.id.flashENDTimingSetting, 12, 20);

        assertEquals("9:40 PM", preferences.getString("TIME_FROM", ""));
        assertEquals("12:20 PM", preferences.getString("TIME_TO", ""));
        assertEquals("9:40 PM", ((TextView) activity.findViewById(R.id.starttimetextview)).getText().toString());
        assertEquals("12:20 PM", ((TextView) activity.findViewById(R.id.endtimetextview)).getText().toString());
        // Reopening each picker shows it starting at the time picked before.
        assertEquals(new Timepoint(21, 40), openPicker(activity, R.id.flashstartTimingSetting).getTime());
        assertEquals(new Timepoint(12, 20), openPicker(activity, R.id.flashENDTimingSetting).getTime());
    }

    /**
     * The activity shows the picker as a fragment tagged Timepickerdialog. The idle in click
     * commits that transaction; without it the lookup would give null. Returns the radial layout
     * inside the dialog so the time can be set directly.
     */
    private static RadialPickerLayout openPicker(MainActivity activity, int row) {
        click(activity.findViewById(row));
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        return (RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker);
    }

    /**
     * Sets the dial as a user would, then presses the dialog's OK, found through the layout's root
     * view, which hands the chosen time back to the activity.
     */
    private static void pickTime(MainActivity activity, int row, int hour, int minute) {
        RadialPickerLayout layout = openPicker(activity, row);
        layout.setTime(new Timepoint(hour, minute));
        click(layout.getRootView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
    }

    @Test
    public void batteryDialogStoresTheThresholdNeverUnderTen() {
        MainActivity activity = start().get();
        click(activity.findViewById(R.id.battery_layout));
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.battery_threshdold_seekbar);

        // setProgress fires the change listener even though no user moved the bar. Progress 5 is
        // stored as 10, the lowest threshold, while 40 is kept as it is.
        bar.setProgress(5);
        assertEquals(10, preferences.getInt(Device.pref(R.string.pref_battery_percent), 0));
        bar.setProgress(40);
        assertEquals(40, preferences.getInt(Device.pref(R.string.pref_battery_percent), 0));
        // The main screen's label updates while the dialog is still open.
        assertEquals("40 %", ((TextView) activity.findViewById(R.id.batteryPercentCount)).getText().toString());
    }

    @Test
    public void callSettingsStoreTimesAndStartAndStopTheTest() {
        MainActivity activity = start().get();
        click(activity.findViewById(R.id.call_setting_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.flash_on_time_seekbar)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.flash_off_time_seekbar)).setProgress(0);
        // On-progress 3 stores 300, at 100 per step. Off-progress 0 stores 50 rather than 0, so
        // the lowest off setting does not store zero.
        assertEquals(300, preferences.getInt("mypref_on_time", 0));
        assertEquals(50, preferences.getInt("mypref_off_time", 0));

        TextView test = dialog.findViewById(R.id.test_dialoug);
        // The first press starts the blink service with action NON_STOP, checked through
        // Device.nextStarted, leaves pref_call_off false and relabels the button Stop Test. The
        // second press sets pref_call_off and restores the Start Test label.
        click(test);
        assertFalse(stored(R.string.pref_call_off_key));
        Device.nextStarted(Camera2BlinkFlashService.class, "NON_STOP");
        assertEquals("Stop Test", test.getText().toString());
        click(test);
        assertTrue(stored(R.string.pref_call_off_key));
        assertEquals("Start Test", test.getText().toString());
    }

    @Test
    public void smsSettingsStoreTimesAndCountAndTestTheBlink() {
        // Seeded so the count bar opens at the stored count; one step up from there then stores 5.
        Shared.getInstance().saveIntToPreferences(Device.pref(R.string.flash_per_sms_key), 4, app);
        MainActivity activity = start().get();
        click(activity.findViewById(R.id.sms_setting_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sms_on_time_seekbar)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.sms_off_time_seekbar)).setProgress(4);
        SeekBar count = dialog.findViewById(R.id.flash_times_sms_seekbr);
        count.setProgress(count.getProgress() + 1);
        // Progress 3 and 4 store 300 and 400, the same 100 per step as the call settings.
        assertEquals(300, preferences.getInt("mypref_sms_on_time", 0));
        assertEquals(400, preferences.getInt("mypref_sms_off_time", 0));
        assertEquals(5, preferences.getInt(Device.pref(R.string.flash_per_sms_key), 0));

        // The SMS test button starts the blink service with action SMS_TEST.
        click(dialog.findViewById(R.id.test_sms_dialoug));
        Device.nextStarted(Camera2BlinkFlashService.class, "SMS_TEST");
        // Once the idle runs the dismiss callbacks, dismissing the dialog sets pref_call_off.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(stored(R.string.pref_call_off_key));
    }

    @Test
    public void quickFlashTestBlinksTheCameraTorch() {
        MainActivity activity = start().get();
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its label. findViewsWithText matches case-insensitive substrings,
        // so any other view whose text contains these words could be found first.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Quick flash test", View.FIND_VIEWS_WITH_TEXT);
        click(buttons.get(0));
        // Reads the activity's private params and cam fields by name, so renaming them breaks this
        // test. After the click and the idle, the flash mode is back to off and the camera field
        // is null.
        Camera.Parameters params = ReflectionHelpers.getField(activity, "params");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
        assertEquals(null, ReflectionHelpers.getField(activity, "cam"));
    }

    @Test
    public void rowsAndMenuStartTheirScreensAndIntents() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // getNextStartedActivity removes the intent it returns, so each assert sees what the click
        // just before it started, as long as each click starts exactly one activity.
        click(activity.findViewById(R.id.share));
        // Share goes through a chooser, and the ACTION_SEND intent is carried as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(activity.findViewById(R.id.rateus));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.moreapps));
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
        click(activity.findViewById(R.id.flashTimingSetting));
        assertEquals(TimeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Access is granted first because other_apps opens NotificationsAppsActivity only once
        // notification access is in place.
        grantNotificationAccess();
        click(activity.findViewById(R.id.other_apps));
        assertEquals(NotificationsAppsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Menu items are passed straight to onOptionsItemSelected as RoboMenuItems, without
        // inflating the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_mail));
        assertEquals(Intent.ACTION_SENDTO, ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.like_btn));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.privacy));
        // button1 is the positive button of the dialog the privacy row shows.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back finishes the activity at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
