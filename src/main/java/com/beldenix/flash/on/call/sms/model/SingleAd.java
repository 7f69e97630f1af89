/*
 * Wraps a list of AdData in a field named application; Base's toString prints it as JSON under
 * that key.
 */
package com.beldenix.flash.on.call.sms.model;

import java.util.ArrayList;

public class SingleAd extends Base {

    private ArrayList<AdData> application;


    public ArrayList<AdData> getApplication() {
        return application;
    }

    public void setApplication(ArrayList<AdData> application) {
        this.application = application;
    }
}
