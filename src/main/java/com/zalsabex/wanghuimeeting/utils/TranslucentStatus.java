/*
 * Makes an activity's status bar translucent on API 19 and later, then colours it through a
 * SystemStatusManager tint. Earlier versions are left untouched.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class TranslucentStatus {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity context, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            context.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemStatusManager tintManager = new SystemStatusManager(context);
            tintManager.setStatusBarTintEnabled(true);
            // The color argument is passed as a resource, not as a raw colour value.
            tintManager.setStatusBarTintResource(color);

            // Makes the window content lay out around the status bar, which the translucent flag
            // would otherwise let it draw under.
            context.getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }
}
