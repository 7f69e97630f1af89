/*
 * Subclasses inherit a toString that serializes their fields to JSON with Gson.
 */
package com.beldenix.flash.on.call.sms.model;

import com.google.gson.Gson;

public class Base {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
