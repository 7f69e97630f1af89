/*
 * A background task that builds the list of launchable apps shown for notification flashing,
 * sorted by label. Each entry holds the package, the label, an icon that may be null, and a
 * checked flag read from a boolean preference keyed by the package name. Apps with the system flag
 * are dropped except one named package, which is kept only on API 24 and later. This app itself is
 * left out. On the main thread the list is stored in the application object and then passed to the
 * listener.
 */
package com.beldenix.flash.on.call.sms.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.beldenix.flash.on.call.sms.GlobalApp;
import com.beldenix.flash.on.call.sms.customevent.OnApplicationLoadReceiver;
import com.beldenix.flash.on.call.sms.model.InstalledAppsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * get installed apps from device
 */
public class GetInstalledApps extends AsyncTask<Void,Void,ArrayList<InstalledAppsData>> {

    /**
     * Gets the sorted list in onPostExecute, after it has been stored on the application object.
     */
    OnApplicationLoadReceiver listener;
    Activity context;
    public GetInstalledApps(Activity context,OnApplicationLoadReceiver listener)
    {
        this.context = context;
        this.listener = listener;
    }
    @Override
    protected ArrayList<InstalledAppsData> doInBackground(Void... voids) {

        // Runs off the main thread, so all package manager, icon and preference loading happens
        // here.
        return getInstalledApps(context);
    }

    @Override
    protected void onPostExecute(ArrayList<InstalledAppsData> installedAppsData) {
        super.onPostExecute(installedAppsData);
        if(installedAppsData != null) {
            ((GlobalApp)context.getApplicationContext()).setInstalledAppsList(installedAppsData);

            listener.onApplicationLoad(installedAppsData);
        }

    }

    private ArrayList<InstalledAppsData> getInstalledApps(Activity context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one entry per matching launcher activity, so a package with two launcher
        // activities yields two list entries.
        List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
        ArrayList<InstalledAppsData> list = new ArrayList<InstalledAppsData>();
        for (ResolveInfo ri : apps) {

            // For the system-app branch, only the single package compared below is added, and only
            // on API 24 or later. Every other system app is skipped.
            if ( (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP ) == 1 || (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) == 1) {
                if (Build.VERSION.SDK_INT >= 24) {
                    String packageName = ri.activityInfo.packageName;
                    String appName = ri.loadLabel(context.getPackageManager()).toString();
                    Drawable icon = ri.loadIcon(context.getPackageManager());
                    // This is the same package-keyed preference that MyAccessibilityService reads
                    // to decide whether an app's notifications flash.
                    boolean isChecked = Shared.getInstance().getBooleanValueFromPreference(packageName, false, context);
                    if (packageName.equalsIgnoreCase("com.whatsapp")) {
                        InstalledAppsData data = new InstalledAppsData(packageName,appName,icon,isChecked);
                        list.add(data);
                    }
                }

            } else {
                String packageName = ri.activityInfo.packageName;
                String appName = ri.loadLabel(context.getPackageManager()).toString();
                Drawable icon = null;
                try {
                    icon =ri.loadIcon(context.getPackageManager());
                }catch (OutOfMemoryError e) {
                    icon = null;
                } catch (Exception ex) {
                    icon = null;
                }
                boolean isChecked = Shared.getInstance().getBooleanValueFromPreference(packageName, false, context);
                // Leaves this app out of its own list.
                if(!packageName.equalsIgnoreCase(context.getPackageName()))
                {
                    InstalledAppsData data = new InstalledAppsData(packageName,appName,icon,isChecked);
                    list.add(data);
                }
            }
        }

        // Sorts by label, ignoring case, so "alpha" comes before "Beta".
        Collections.sort(list,new Comparator<InstalledAppsData>() {
            @Override
            public int compare(InstalledAppsData o1, InstalledAppsData o2) {
                return o1.getAppName().compareToIgnoreCase(o2.getAppName());
            }
        });
        return list;
    }
}
