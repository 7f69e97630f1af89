/*
 * Receives OKHttp3Api results: a response body, an error message, or a no-network signal.
 */
package com.beldenix.flash.on.call.sms.customevent;

public interface ResponseApi {

    void onResponse(String response);

    void onFailed(String error);

    void onNetworkNotAvailable();

}
