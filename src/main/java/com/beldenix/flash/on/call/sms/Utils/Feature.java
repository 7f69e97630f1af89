/*
 * Kinds of flash trigger; their name() strings are passed to the blink service.
 */
package com.beldenix.flash.on.call.sms.Utils;

public enum Feature {
    SMS,
    CALL,
    NOTIFICATION, TEST, SMS_TEST, NON_STOP
}
