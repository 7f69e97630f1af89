package com.beldenix.flash.on.call.sms;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part under Robolectric: granted permissions, a charged battery, a default SMS app,
 * a camera with a torch, and AsyncTasks that run at once on the calling thread.
 */
public final class Device {

    public static final String SMS_APP = "com.example.sms";

    private Device() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        setBattery(80);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return app;
    }

    public static void setBattery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    public static String pref(int key) {
        return RuntimeEnvironment.getApplication().getString(key);
    }

    /**
     * The next service that the app started: its class and the feature it carries.
     */
    public static Intent nextStarted(Class<?> service, String feature) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertEquals(feature, started.getStringExtra(pref(R.string.feature_type)));
        return started;
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads hand back.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
