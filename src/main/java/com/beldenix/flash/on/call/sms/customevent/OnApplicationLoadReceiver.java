/*
 * Declares a one-method callback that receives an ArrayList of InstalledAppsData entries.
 */
package com.beldenix.flash.on.call.sms.customevent;

import com.beldenix.flash.on.call.sms.model.InstalledAppsData;

import java.util.ArrayList;

public interface OnApplicationLoadReceiver {
    void onApplicationLoad(ArrayList<InstalledAppsData> list);
}
