// Stand-in for sinlibs (not served by any registry): only what this app calls.
package com.sin.android.sinlibs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.sin.android.sinlibs.base.Callable;

public class BaseActivity extends Activity {

    /** runs callable on the UI thread */
    public void safeCall(final Callable callable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callable.call();
            }
        });
    }

    /** runs callable off the UI thread */
    public void asynCall(final Callable callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callable.call();
            }
        }).start();
    }

    /** shows message in a progress dialog while callable runs off the UI thread */
    public void asynCallAndShowProcessDlg(String message, final Callable callable, final Object... args) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, message, true, false);
        asynCall(new Callable() {
            @Override
            public void call(Object... a) {
                callable.call(args);
                safeCall(new Callable() {
                    @Override
                    public void call(Object... b) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public AlertDialog createMessageDialog(String title, String message, View view,
                                           String okText, DialogInterface.OnClickListener okListener,
                                           String cancelText, DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(view)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .create();
    }
}
