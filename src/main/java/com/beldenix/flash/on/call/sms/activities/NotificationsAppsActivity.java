package com.beldenix.flash.on.call.sms.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.GetInstalledApps;
import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.adapter.AdaptorInstalledApps;
import com.beldenix.flash.on.call.sms.customevent.OnApplicationLoadReceiver;
import com.beldenix.flash.on.call.sms.model.InstalledAppsData;

import java.util.ArrayList;

/**
 * Lists the launcher apps, each with a switch that turns its notification flash on or off. The
 * flag is stored under the app's package name, where the notification listeners read it.
 */
public class NotificationsAppsActivity extends BaseActivity implements OnApplicationLoadReceiver, View.OnClickListener {

    private ArrayList<InstalledAppsData> installedAppsList = new ArrayList<>();
    private AdaptorInstalledApps adaptorInstalledApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_apps);
        ListView listView = (ListView) findViewById(R.id.installed_apps_list);
        adaptorInstalledApps = new AdaptorInstalledApps(context, installedAppsList, this);
        listView.setAdapter(adaptorInstalledApps);
        new GetInstalledApps(this, this).execute();
    }

    @Override
    public void onApplicationLoad(ArrayList<InstalledAppsData> list) {
        installedAppsList = list;
        adaptorInstalledApps.update(list);
    }

    /**
     * A switch click: its tag is the row position.
     */
    @Override
    public void onClick(View view) {
        InstalledAppsData app = installedAppsList.get((Integer) view.getTag());
        Shared.getInstance().saveBooleanToPreferences(app.getPackageName(), ((SwitchCompat) view).isChecked(), context);
    }
}
