package com.vallavex.imessengerphone8;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Perm {

    // A messenger's permissions, each declared as uses-permission in the manifest.
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};

    public static void checkPermissions(Activity activity){
        // Below API 23 Android grants every permission at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS){
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }

        // The answer reaches SplashActivity.onRequestPermissionsResult under code 119.
        if (!missing.isEmpty())
            activity.requestPermissions(missing.toArray(new String[0]), 119);
    }
}
