/*
 * Drives the alert paths end to end under Robolectric: phone-state broadcasts, NotificationService
 * and MyAccessibilityService events, then the blink services themselves. The app's startService
 * calls are only recorded, so each test pops the recorded intents, checks class and feature, and
 * builds the service from that intent to watch the torch or the legacy Camera. setUp records every
 * torch change in order and seeds the timing and count preferences that the blink assertions rely
 * on. Work that ends on other threads is awaited with Device.waitFor.
 */
package com.beldenix.flash.on.call.sms;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.accesibility.MyAccessibilityService;
import com.beldenix.flash.on.call.sms.database.DBHandler;
import com.beldenix.flash.on.call.sms.model.DateTimeModel;
import com.beldenix.flash.on.call.sms.services.Camera2BlinkFlashService;
import com.beldenix.flash.on.call.sms.services.CameraBlinkFlashServices;
import com.beldenix.flash.on.call.sms.services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls, SMS and app notifications, from their entry points through the blink services to the
 * camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Not the default SMS package, so it acts as an ordinary app whose switch is a preference
     * keyed by its own package name.
     */
    private static final String CHAT_APP = "com.example.chat";

    private Application app;
    /**
     * Synchronized, since blink work that feeds it can run off the test thread while the test
     * reads it; a new list per test, as JUnit makes a new instance for each.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());

    @Before
    public void setUp() {
        app = Device.setUp();
        // Each on and off change is appended, giving the ordered record the last test compares.
        app.getSystemService(CameraManager.class).registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        // Written under raw key names into the same "FlashOnCall" file that Shared uses.
        app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE).edit()
                .putInt("mypref_on_time", 20).putInt("mypref_off_time", 20)
                .putInt("mypref_sms_on_time", 10).putInt("mypref_sms_off_time", 10).commit();
        // A count of two, which smsNotificationBlinksTheStoredCount checks as two "loop " log
        // lines.
        Shared.getInstance().saveIntToPreferences(Device.pref(R.string.flash_per_sms_key), 2, app);
    }

    private void phoneState(String state) {
        // Only the state extra is set, as the broadcast the phone receiver gets from the system on
        // a call change.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Delivers the broadcast to its receiver, so checks that follow see its effects.
        ShadowLooper.idleMainLooper();
    }

    private void assertNothingStarted() {
        // Pops the recorded queue: null means nothing was started since the last pop, and each
        // nextStarted also consumes one entry.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static StatusBarNotification posted(String packageName, String ticker, long when) {
        // Ticker and post time are the two fields the listener tests vary: an old time or a null
        // ticker starts nothing.
        Notification notification = new Notification.Builder(org.robolectric.RuntimeEnvironment.getApplication(), "alerts")
                .setTicker(ticker).setWhen(when).build();
        // The package is given as both package and op package; the post time equals the when
        // value.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, when);
    }

    @Test
    public void ringingCallBlinksTheTorchUntilIdle() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Intent started = Device.nextStarted(Camera2BlinkFlashService.class, "CALL");
        // The service is built from the very intent the app started and gets one start command.
        ServiceController<Camera2BlinkFlashService> controller = Robolectric.buildService(Camera2BlinkFlashService.class, started).create().startCommand(0, 1);
        // Passes only once the torch has been both on and off, that is, one full blink.
        Device.waitFor(() -> torch.contains(true) && torch.contains(false));

        // Going idle must stop the Camera2 service and store the call-off flag as true.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Camera2BlinkFlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(Shared.getInstance().getBooleanValueFromPreference(Device.pref(R.string.pref_call_off_key), false, app));
        controller.destroy();
        // After destroy the service stops itself and the torch on camera "0" ends off.
        Device.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));
    }

    @Test
    public void eachCallGateStopsTheStart() {
        // Each gate is turned off in turn, must block a ringing start, then is restored so the
        // next gate is tested alone.
        Shared shared = Shared.getInstance();
        shared.saveBooleanToPreferences(Device.pref(R.string.pref_power_key), false, app);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingStarted();
        shared.saveBooleanToPreferences(Device.pref(R.string.pref_power_key), true, app);

        shared.saveBooleanToPreferences(Device.pref(R.string.pref_call_mode_key), false, app);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingStarted();
        shared.saveBooleanToPreferences(Device.pref(R.string.pref_call_mode_key), true, app);

        // A level of 15 blocks the start while the 80 from setUp does not.
        Device.setBattery(15);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingStarted();
        Device.setBattery(80);

        // A silent ringer blocks the start.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingStarted();
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // A window from one hour ago to one hour ahead holds now, and with the timer switch on
        // nothing starts.
        timerWindow(-1, 1);
        shared.saveBooleanToPreferences(Device.pref(R.string.pref_timer_switch_key), true, app);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingStarted();
        // a same-day window after now, or before it late in the evening, never over midnight
        int shift = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 21 ? 1 : -3;
        // At 10:00 shift is 1, giving 11:00 to 12:00; at 22:00 shift is -3, giving 19:00 to 20:00;
        // a window without now lets the call start.
        timerWindow(shift, shift + 1);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Device.nextStarted(Camera2BlinkFlashService.class, "CALL");
        // An end earlier than the start, one hour ago back to two hours ago, also starts nothing.
        timerWindow(-1, -2);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingStarted();
        shared.saveBooleanToPreferences(Device.pref(R.string.pref_timer_switch_key), false, app);

        // With the timer switch off the same ringing starts the service again.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Device.nextStarted(Camera2BlinkFlashService.class, "CALL");
    }

    private static String at(String pattern, int hours) {
        // The long literal keeps the product in long; the text uses the default locale and time
        // zone.
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    private void timerWindow(int fromHours, int toHours) {
        // Times go in the h:mm a form that TimeActivity writes for ranges.
        app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE).edit()
                .putString("TIME_FROM", at("h:mm a", fromHours)).putString("TIME_TO", at("h:mm a", toHours)).commit();
    }

    /**
     * Date and time come from the same offset, so storeRange(-24, 24) spans yesterday to tomorrow
     * at the current clock time.
     */
    private void storeRange(int fromHours, int toHours) {
        DateTimeModel range = new DateTimeModel();
        range.setDateFrom(at("yyyy-MM-dd", fromHours));
        range.setTimeFrom(at("h:mm a", fromHours));
        range.setDateTo(at("yyyy-MM-dd", toHours));
        range.setTimeTo(at("h:mm a", toHours));
        new DBHandler(app).addTimeDate(range);
    }

    @Test
    public void anyStoredRangeCoveringNowStopsTheCall() {
        // A range wholly in the future does not block the call.
        storeRange(1, 2);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Device.nextStarted(Camera2BlinkFlashService.class, "CALL");

        // Among several ranges, one covering now is enough to block the start, and a stop of the
        // Camera2 service is also issued.
        storeRange(-24, 24);
        storeRange(3, 4);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNothingStarted();
        assertEquals(Camera2BlinkFlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void smsNotificationBlinksTheStoredCount() throws Exception {
        // The listener is created but not bound to the system; posts are handed to it directly.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        listener.onNotificationPosted(posted(Device.SMS_APP, "New message", System.currentTimeMillis()));
        // A post from the default SMS package starts the legacy camera service with the SMS
        // feature.
        Intent started = Device.nextStarted(CameraBlinkFlashServices.class, "SMS");

        ServiceController<CameraBlinkFlashServices> controller = Robolectric.buildService(CameraBlinkFlashServices.class, started).create().startCommand(0, 1);
        // Checked right after startCommand with no waiting, so the blinks, camera release and
        // self-stop have all happened by then.
        assertEquals(2, ShadowLog.getLogsForTag("loop ").size());
        // The private camera field is read by reflection to check its final flash mode and
        // release.
        Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void smsGatesStopTheStart() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // A post three seconds old starts nothing.
        listener.onNotificationPosted(posted(Device.SMS_APP, "Old message", System.currentTimeMillis() - 3000));
        assertNothingStarted();

        // A call marked active blocks the SMS blink.
        Shared.getInstance().saveBooleanToPreferences(Device.pref(R.string.call_active), true, app);
        listener.onNotificationPosted(posted(Device.SMS_APP, "New message", System.currentTimeMillis()));
        assertNothingStarted();
        Shared.getInstance().saveBooleanToPreferences(Device.pref(R.string.call_active), false, app);

        // Turning the SMS setting off blocks it as well.
        Shared.getInstance().saveBooleanToPreferences(Device.pref(R.string.pref_sms_key), false, app);
        listener.onNotificationPosted(posted(Device.SMS_APP, "New message", System.currentTimeMillis()));
        assertNothingStarted();
    }

    @Test
    public void appNotificationBlinksOnlyForSwitchedOnAppsWithTicker() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // No switch stored for the app yet, so nothing starts.
        listener.onNotificationPosted(posted(CHAT_APP, "Hello", System.currentTimeMillis()));
        assertNothingStarted();

        Shared.getInstance().saveBooleanToPreferences(CHAT_APP, true, app);
        // Switched on but without ticker text, still nothing.
        listener.onNotificationPosted(posted(CHAT_APP, null, System.currentTimeMillis()));
        assertNothingStarted();

        listener.onNotificationPosted(posted(CHAT_APP, "Hello", System.currentTimeMillis()));
        Device.nextStarted(CameraBlinkFlashServices.class, "NOTIFICATION");
    }

    @Test
    public void accessibilityEventsBlinkForSmsAndSwitchedOnApps() {
        // Both events go to one service; the recorded queue then holds the two starts in loop
        // order and nothing more.
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        Shared.getInstance().saveBooleanToPreferences(CHAT_APP, true, app);
        for (String packageName : new String[]{Device.SMS_APP, CHAT_APP}) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            event.setPackageName(packageName);
            event.setParcelableData(new Notification());
            service.onAccessibilityEvent(event);
        }
        Device.nextStarted(CameraBlinkFlashServices.class, "SMS");
        Device.nextStarted(Camera2BlinkFlashService.class, "NOTIFICATION");
        assertNothingStarted();
    }

    @Test
    public void blinkServicesPickTheirFeatureAndIgnoreABadOne() throws Exception {
        // The SMS_TEST feature makes the Camera2 service post a foreground notification, blink
        // twice and stop itself, giving on, off, on, off.
        Intent smsTest = new Intent(app, Camera2BlinkFlashService.class).putExtra(Device.pref(R.string.feature_type), "SMS_TEST");
        ServiceController<Camera2BlinkFlashService> camera2 = Robolectric.buildService(Camera2BlinkFlashService.class, smsTest).create().startCommand(0, 1);
        assertNotNull(shadowOf(camera2.get()).getLastForegroundNotification());
        Device.waitFor(() -> shadowOf(camera2.get()).isStoppedBySelf());
        assertEquals(List.of(true, false, true, false), torch);

        // Clearing the log makes the count below cover only this run: NOTIFICATION gives three
        // "loop " lines.
        ShadowLog.clear();
        ServiceController<CameraBlinkFlashServices> camera = Robolectric.buildService(CameraBlinkFlashServices.class,
                new Intent(app, CameraBlinkFlashServices.class).putExtra(Device.pref(R.string.feature_type), "NOTIFICATION")).create().startCommand(0, 1);
        assertEquals(3, ShadowLog.getLogsForTag("loop ").size());
        assertTrue(shadowOf(camera.get()).isStoppedBySelf());

        // An unknown feature starts no worker thread, an intent without a feature opens no camera,
        // and the torch record stays at four entries.
        Intent bad = new Intent(app, Camera2BlinkFlashService.class).putExtra(Device.pref(R.string.feature_type), "RADIO");
        Camera2BlinkFlashService idle = Robolectric.buildService(Camera2BlinkFlashService.class, bad).create().startCommand(0, 2).get();
        CameraBlinkFlashServices idleCamera = Robolectric.buildService(CameraBlinkFlashServices.class, new Intent()).create().startCommand(0, 2).get();
        assertNull(ReflectionHelpers.getField(idle, "thread"));
        assertNull(ReflectionHelpers.getField(idleCamera, "mCamera"));
        assertEquals(4, torch.size());

        // a sticky restart brings no intent: the foreground service stops instead of lingering
        Camera2BlinkFlashService restarted = Robolectric.buildService(Camera2BlinkFlashService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
