/*
 * Declares a one-method callback, onExit, that takes no arguments and returns nothing.
 */
package com.beldenix.flash.on.call.sms.customevent;

public interface DialogExitListener {
    void onExit();
}
