/*
 * Backs a list of installed apps in which each row shows the app's icon and name and a switch for
 * flashing on that app. The switch's checked state is read from a boolean preference keyed by the
 * app's package name, defaulting to false. Clicks on every row's switch go to the single listener
 * the caller passes in, which tells rows apart by the position stored in the switch's tag.
 * update() swaps in a new list and redraws.
 */
package com.beldenix.flash.on.call.sms.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.model.InstalledAppsData;

import java.util.ArrayList;

public class AdaptorInstalledApps extends BaseAdapter {
    Context context;
    /**
     * One listener shared by the switches of all rows; it gets the clicked switch view and reads
     * the row position from its tag.
     */
    View.OnClickListener onClickSwich;
    ArrayList<InstalledAppsData> installedAppsList;

    public AdaptorInstalledApps(Context context, ArrayList<InstalledAppsData> installedAppsList, View.OnClickListener onClickListener) {
        this.context = context;
        this.installedAppsList = installedAppsList;
        this.onClickSwich = onClickListener;
    }


    @Override
    public int getCount() {
        return installedAppsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so only new rows are inflated
        // and looked up with findViewById.
        if (convertview == null) {
            convertview = inflater.inflate(R.layout.row_installed_apps, null);
            holder = new ViewHolder(convertview);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        holder.appIcon.setImageDrawable(installedAppsList.get(position).getAppIcon());
        holder.appName.setText(installedAppsList.get(position).getAppName());

        // The app's package name is the preference key, so an app never toggled has no stored
        // value and shows its switch off.
        boolean apsState = Shared.getInstance().getBooleanValueFromPreference(installedAppsList.get(position).getPackageName(), false, context);
        holder.switchFlashEnable.setChecked(apsState);
        holder.switchFlashEnable.setOnClickListener(onClickSwich);
        // Rows are reused for other positions, so the tag is rewritten on every bind; otherwise a
        // click would report the position the view was first bound to.
        holder.switchFlashEnable.setTag(position);

        return convertview;
    }

    public void update(ArrayList<InstalledAppsData> installedAppsList) {

        this.installedAppsList = installedAppsList;
        // The adapter keeps the passed list itself, so later changes to that list show only after
        // another notifyDataSetChanged.
        notifyDataSetChanged();
    }

    class ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private SwitchCompat switchFlashEnable;

        ViewHolder(View row) {
            switchFlashEnable = row.findViewById(R.id.switchFlashEnable);
            appIcon = row.findViewById(R.id.appIcon);
            appName = row.findViewById(R.id.appName);
        }

    }
}
