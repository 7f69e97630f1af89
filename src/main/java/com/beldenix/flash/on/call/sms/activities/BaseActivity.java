package com.beldenix.flash.on.call.sms.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.beldenix.flash.on.call.sms.Utils.Shared;

/**
 * Base of the app's screens: keeps the activity as context and asks for missing permissions.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * True when every permission is granted; otherwise asks for them and returns false.
     */
    public boolean hasPermissionsGranted(String[] permissions) {
        if (Shared.getInstance().hasPermissionsGranted(permissions, this)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        return false;
    }
}
