/*
 * Manages one tint view per activity. The view is created on the first enable and after that is
 * only shown, hidden or recoloured. setStatusBarTintResource does nothing until
 * setStatusBarTintEnabled(true) has run, so enable must come first.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar with a view of the status bar's height laid
 * over the top of the window's decor view, with the content view padded below it.
 */
public class SystemStatusManager {
    private final Activity mActivity;
    /**
     * Null until the first enable; it stays attached to the decor view afterwards.
     */
    private View mStatusBarTintView;

    public SystemStatusManager(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && mStatusBarTintView == null) {
            mStatusBarTintView = new View(mActivity);
            // Looks up the platform status bar height by resource name. If it is missing, the id
            // is 0 and the tint view gets a height of 0.
            int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0);
            params.gravity = Gravity.TOP;
            ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mStatusBarTintView, params);
            // The translucent status bar lets content start at the top: keep it below the tint view.
            View content = mActivity.findViewById(android.R.id.content);
            // Only the top padding is replaced, with the tint height. This runs once, because the
            // block only executes while the view is still null.
            content.setPadding(content.getPaddingLeft(), params.height, content.getPaddingRight(), content.getPaddingBottom());
        }
        // Disabling hides the view with GONE but leaves the content's top padding in place.
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }
}
