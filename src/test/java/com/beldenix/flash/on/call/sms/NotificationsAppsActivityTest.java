/*
 * Registers two fake launcher apps with Robolectric's package manager, then opens
 * NotificationsAppsActivity. Checks that the activity lists the apps in a set order. Each row's
 * switch stores a boolean under that app's package name in the FlashOnCall preferences, and a
 * reopened activity reads those flags back.
 */
package com.beldenix.flash.on.call.sms;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.beldenix.flash.on.call.sms.activities.NotificationsAppsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAppsActivityTest {

    /**
     * The same intent both registers the fake apps and queries them, so the resolve infos are
     * found for it.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private Application app;

    @Before
    public void setUp() {
        app = Device.setUp();
        // The labels differ in case. The order shown, alpha then Zeta, is therefore not a plain
        // case-sensitive label sort, where Z comes before a.
        for (String name : new String[]{"Zeta", "alpha"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + name.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            // nonLocalizedLabel lets the label be loaded without a string resource.
            info.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
    }

    private ListView open() {
        NotificationsAppsActivity activity = Robolectric.buildActivity(NotificationsAppsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.installed_apps_list);
    }

    /**
     * getChildAt counts visible rows, so it matches the adapter position only while the list is at
     * its top.
     */
    private static SwitchCompat switchOf(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.switchFlashEnable);
    }

    @Test
    public void listsLauncherAppsByNameAndStoresEachSwitch() {
        // this app's own launcher entry is the third
        assertEquals(3, app.getPackageManager().queryIntentActivities(launcher, 0).size());
        // Two rows come from three launcher entries, so the app leaves itself out of the list.
        ListView list = open();
        assertEquals(2, list.getChildCount());
        assertEquals("alpha", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
        assertEquals("Zeta", ((TextView) list.getChildAt(1).findViewById(R.id.appName)).getText().toString());

        // The first press stores true; the second stores false, read with default true to prove it
        // was written.
        switchOf(list, 0).performClick();
        assertTrue(app.getSharedPreferences("FlashOnCall", 0).getBoolean("com.example.alpha", false));
        switchOf(list, 0).performClick();
        assertFalse(app.getSharedPreferences("FlashOnCall", 0).getBoolean("com.example.alpha", true));
        switchOf(list, 1).performClick();

        // A new activity shows alpha off and Zeta on, read back from the stored flags.
        ListView reopened = open();
        assertFalse(switchOf(reopened, 0).isChecked());
        assertTrue(switchOf(reopened, 1).isChecked());
    }
}
