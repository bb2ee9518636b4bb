/*
 * Small factory for progress dialogs; callers call show and dismiss themselves.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

    /**
     * Builds, but does not show, a spinner dialog with the given message.
     */
    public static ProgressDialog getProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }
}
