package com.beldenix.flash.on.call.sms.model;

/**
 * One entry of SingleAd's application list.
 */
public class AdData {
}
