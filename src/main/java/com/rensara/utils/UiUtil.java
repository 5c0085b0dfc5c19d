/*
 * Keeps at most one loading ProgressDialog in a static field and shows toasts. Each method only
 * posts a Runnable to the main-thread Handler, so mLoading changes one at a time, in the order the
 * calls were made. showLoading replaces any dialog still up, and dissmissLoading closes it and
 * clears the field.
 */
package com.rensara.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Loading dialog and toasts. Every call is posted to the main thread, so network callbacks may
 * call it from their worker threads.
 */
public class UiUtil {

    /**
     * Read and written only inside Runnables on the main thread, so it needs no lock. It holds the
     * dialog, and through it the dialog's Context, until the dialog is dismissed.
     */
    private static ProgressDialog mLoading;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showLoading(final Context context, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null)
                    mLoading.dismiss();
                // The dialog is indeterminate and not cancelable, so only dissmissLoading or the
                // next showLoading closes it.
                mLoading = ProgressDialog.show(context, null, message, true, false);
            }
        });
    }

    public static void dissmissLoading(Context context) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null)
                    mLoading.dismiss();
                // The field is cleared even when no dialog was up, so a repeated dismiss does
                // nothing.
                mLoading = null;
            }
        });
    }

    public static void showToast(final Context context, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
