/*
 * Runtime permission helpers: checking whether permissions are granted, collecting missing ones
 * into a caller's list, asking whether a rationale should be shown, and forwarding requests
 * through a support Fragment. showMessageDilog builds an alert whose positive button calls
 * EGSDKMgr's killProgress and whose negative button opens this app's system settings page. The int
 * constants are request codes that callers pass with a request and match when results arrive.
 */
package com.rensara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.rensara.sdk.mgr.EGSDKMgr;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static String TAG = "PermissionUtils";
    /**
     * Request codes echoed back in onRequestPermissionsResult, letting callers tell requests
     * apart.
     */
    public static final int PERMISSION_READ_PHONE_STATE      = 1;
    public static final int PERMISSION_SYSTEM_ALERT_WINDOW   = 24;
    public static final int PERMISSION_MULTIPLE = 200;

    /**
     * Static, shared list that nothing here clears, so entries added through addPermission
     * accumulate across calls.
     */
    public static List<String> permissionsNeeded = new ArrayList<String>();

    public static String[] permissionReadPhoneState = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * True only if every permission is granted; an empty array gives true.
     */
    public static boolean hasSelfPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean addPermission(Activity activity, List<String> permissionsList, String permission) {
        // A granted permission returns true without being added. A missing one is always added,
        // and true comes back only when the platform says a rationale should be shown, so false
        // also covers the never-asked and don't-ask-again cases.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {// Check for Rationale Option
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        boolean b = false;
        for (String permission : permissions) {
            // True as soon as any one permission needs a rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static void showMessageDilog(final Activity activity, String title, final String message,
                                        final String[] permission, final int permissionCode) {
        // The dialog theme is looked up by name in the app's own package; getIdentifier returns 0
        // if it is missing, which leaves the builder's default theme.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, activity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", activity.getPackageName()));
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(activity.getResources().getIdentifier("eg_string_user_permission_dilog_pro", "string", activity.getPackageName())),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "activity===>"+String.valueOf(activity));
                                // Calls EGSDKMgr's killProgress through its singleton, and only
                                // after the activity is logged.
                                EGSDKMgr.getInstance().killProgress();
                            }
                        })
                .setNegativeButton(activity.getResources().getString(activity.getResources().getIdentifier("eg_string_user_permission_dilog_nag", "string", activity.getPackageName())),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this package's details page in system settings, where the
                                // user can grant permissions by hand after choosing don't ask
                                // again.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + activity.getPackageName());
                                intent.setData(uri);
                                activity.startActivity(intent);
                            }
                        }).create().show();
    }

    public static void requestPermissionFragment(Fragment fragment, String[] permission, int permissionCode) {
        // Results come back to the fragment's own onRequestPermissionsResult with this
        // permissionCode.
        fragment.requestPermissions(permission, permissionCode);
    }
}
