/*
 * Builds and shows a progress dialog from the progress_hud layout with a message text, returning
 * it so the caller can hide it later.
 */
package com.taltanix.daijia.consumer.sjztubangclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.taltanix.daijia.consumer.sjztubangclient.R;

/**
 * 进度框
 */

public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The layout must be set before findViewById, otherwise the message view is not found.
        dialog.setContentView(R.layout.progress_hud);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
