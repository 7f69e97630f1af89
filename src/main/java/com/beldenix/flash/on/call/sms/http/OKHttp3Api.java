/*
 * Sends asynchronous GET and POST requests through the app-wide OkHttpClient held by GlobalApp and
 * reports each outcome to a ResponseApi, on the Activity's UI thread for success and failure. A
 * request first checks for an active Wi-Fi or mobile network, optionally shows a non-cancelable
 * progress dialog, then enqueues itself with this object as the OkHttp callback. onResponse and
 * onFailure dismiss the dialog, forget the finished call and pass the body or an error message
 * through sendSuccess or sendFailure. setProgressShow(true) must be called before a request for
 * the dialog to appear, and cancelCall cancels the latest tracked call without a failure report.
 */
package com.beldenix.flash.on.call.sms.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Window;

import com.beldenix.flash.on.call.sms.GlobalApp;
import com.beldenix.flash.on.call.sms.customevent.ResponseApi;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttp3Api implements Callback {

    Activity mContext;
    /**
     * Most recently enqueued call; only this one can be cancelled through cancelCall.
     */
    private Call call;
    OkHttpClient okHttpClient;
    GlobalApp globalApp;
    /**
     * At most one dialog exists at a time; it is null when none is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Defaults to false, so no dialog appears unless setProgressShow(true) is called first.
     */
    private boolean isProgressShow;

    public boolean isProgressShow() {
        return isProgressShow;
    }

    public void setProgressShow(boolean progressShow) {
        isProgressShow = progressShow;
    }

    public OKHttp3Api(Activity context, ResponseApi onResponseListener) {
        mContext = context;
        this.onResponseListener = onResponseListener;
        // The cast requires the Activity's Application to be a GlobalApp, otherwise it throws
        // ClassCastException.
        globalApp  = (GlobalApp) context.getApplicationContext();
    }

    public void callGetRequest(String myURL, String msg) {
        // With no usable network the listener is told at once, on the caller's thread, and nothing
        // is sent.
        if (isWifiConnected()) {
            if (isProgressShow()) {
                showProgressDialogWithTitle(msg, mContext);
            }
            // The shared client is fetched for each request rather than built here.
            okHttpClient = globalApp.getOkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(myURL);
            Request request = builder.build();
            call = okHttpClient.newCall(request);
            // enqueue runs the request on OkHttp's worker threads and later calls onResponse or
            // onFailure on this object.
            call.enqueue(this);
        } else {
            if (onResponseListener != null) {
                onResponseListener.onNetworkNotAvailable();
            }
        }
    }

    public void callPostRequest(String myURL, String msg, String myPostData) {
        // Every POST body is labelled as UTF-8 markdown text, whatever it contains.
        MediaType MEDIA_TYPE_MARKDOWN
                = MediaType.parse("text/x-markdown; charset=utf-8");

        if (isWifiConnected()) {
            if (isProgressShow()) {
                showProgressDialogWithTitle(msg, mContext);
            }
            okHttpClient = globalApp.getOkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(myURL);
            builder.post(RequestBody.create(MEDIA_TYPE_MARKDOWN, myPostData));
            Request request = builder.build();
            call = okHttpClient.newCall(request);
            call.enqueue(this);
        } else {
            if (onResponseListener != null) {
                onResponseListener.onNetworkNotAvailable();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (isProgressShow()) {
            cancelProgressDialog();
        }
        clearCall(call);
        Log.e("Exception type", e.toString());
        // A timeout gets its own message. A call cancelled through cancelCall is not reported;
        // every other IOException is reported as no internet.
        if (e instanceof SocketTimeoutException) {
            sendFailure("Socket Timeout Exception");
        } else if (!call.isCanceled()) {
            sendFailure("Internet is not available");
        }
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        try {
            if (isProgressShow()) {
                cancelProgressDialog();
            }
            clearCall(call);
            // Only status 200 counts as success; other 2xx codes such as 201 or 204 are reported
            // as "Server is not Responding".
            if (response.code() == 200 && response.isSuccessful()) {
                // string() reads the whole body into memory, and a body can be read only once.
                final String json = response.body().string();
                response.body().close();
                sendSuccess(json);
            } else {
                response.close();
                sendFailure("Server is not Responding");
            }
        } catch (IOException e) {
            // the body broke off: reported as onFailure reports a failed call
            onFailure(call, e);
        } catch (Exception e) {
            // Other exceptions are only printed; the listener receives no callback for them.
            e.printStackTrace();
        }
    }

    private ResponseApi onResponseListener;

    private void sendSuccess(final String mJson) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onResponseListener.onResponse(mJson);
            }
        };

        // Success and failure callbacks are posted to the UI thread, so the listener may update
        // views directly.
        mContext.runOnUiThread(runnable);
    }

    private void sendFailure(final String msg) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (onResponseListener != null) {
                    onResponseListener.onFailed(msg);
                }
            }
        };

        mContext.runOnUiThread(runnable);
    }

    /**
     * Forgets the finished call, unless a newer request has replaced it.
     */
    private void clearCall(Call finished) {
        if (call == finished) {
            call = null;
        }
    }

    /**
     * Cancelling makes OkHttp call onFailure, where the isCanceled check keeps the report from
     * being sent; the dialog is dismissed here whatever isProgressShow says.
     */
    public void cancelCall() {
        if (call != null) {
            if (!call.isCanceled()) {
                call.cancel();
            }
            call = null;
        }
        cancelProgressDialog();
    }

    public void showProgressDialogWithTitle(String substring, Context context) {
        // If a dialog already exists, the new message is ignored and the existing dialog stays.
        if (progressDialog == null) {
            //    initiate the progress dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The user cannot dismiss it; only cancelProgressDialog, run when a request ends or is
            // cancelled, removes it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(substring);
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }


    /**
     * Returns true when the active network is Wi-Fi or mobile; any other network type, or no
     * active network, gives false and the request reports onNetworkNotAvailable.
     */
    public boolean isWifiConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }
}
