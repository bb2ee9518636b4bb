/*
 * Built through with(), the set and bind calls, and then build(). Every view must be bound before
 * any listener fires, since the handlers use the panel, content and edit text directly. Each swap
 * follows the same order: pin the content view to its current pixel height, switch the panel or
 * keyboard, then restore the saved height and weight 200 ms later. The keyboard height is measured
 * from the window's visible frame and saved whenever it is positive, so the panel can match it
 * even while the keyboard is closed.
 */
package com.zalsabex.wanghuimeeting.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Switches between the soft keyboard and an emoji panel below the edit text. The panel takes
 * the keyboard's last measured height, and while one replaces the other the content view's
 * height is locked so the screen above does not jump.
 */
public class EmotionKeyboard {
    private static final String PREFS_NAME = "EmotionKeyboard";
    private static final String KEY_SOFT_INPUT_HEIGHT = "soft_input_height";
    /**
     * Used only when no keyboard height has ever been saved.
     */
    private static final int DEFAULT_HEIGHT_DP = 250;

    private Activity mActivity;
    private InputMethodManager mInputManager;
    private SharedPreferences mPrefs;
    private View mEmotionLayout;
    private EditText mEditText;
    private View mContentView;
    /**
     * The declared layout height and weight, stored by lockContentHeight and put back by the
     * delayed unlock.
     */
    private int mContentHeight;
    private float mContentWeight;

    private EmotionKeyboard() {
    }

    /**
     * Looks up the input method service and the preferences file once per instance.
     */
    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        keyboard.mActivity = activity;
        keyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return keyboard;
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    /**
     * Touching the edit text while the panel is shown swaps the panel for the keyboard.
     */
    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                }
                // Returning false still lets the edit text handle the touch itself, e.g. to place
                // the cursor.
                return false;
            }
        });
        return this;
    }

    /**
     * The button toggles the panel; when the keyboard is up the panel takes its place.
     */
    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionLayout.isShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                } else if (isSoftInputShown()) {
                    lockContentHeight();
                    showEmotionLayout();
                    unlockContentHeightDelayed();
                } else {
                    // Nothing is open, so nothing above can jump and no lock is needed.
                    showEmotionLayout();
                }
            }
        });
        return this;
    }

    public EmotionKeyboard build() {
        // ALWAYS_HIDDEN keeps the keyboard closed on entry. ADJUST_RESIZE shrinks the content when
        // the keyboard opens, which is why each swap pins its height.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        return this;
    }

    /**
     * Returns true when a back press only closed the emoji panel.
     */
    public boolean interceptBackPress() {
        if (mEmotionLayout.isShown()) {
            // false means the back press closes the panel without reopening the keyboard.
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    public boolean isSoftInputShown() {
        return getSupportSoftInputHeight() > 0;
    }

    public void hideSoftInput() {
        // Needs bindToEditText first, since the window token comes from the edit text.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void showSoftInput() {
        mEditText.requestFocus();
        // Posting queues the show request on the edit text, after the focus request above.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });
    }

    private void showEmotionLayout() {
        // Measured before hideSoftInput, while the keyboard may still be up; a positive result is
        // also saved.
        int height = getSupportSoftInputHeight();
        if (height <= 0) {
            // For example, at density 3 with nothing saved, the panel is 750 px tall.
            height = mPrefs.getInt(KEY_SOFT_INPUT_HEIGHT,
                    (int) (DEFAULT_HEIGHT_DP * mActivity.getResources().getDisplayMetrics().density));
        }
        hideSoftInput();
        // Changes the existing layout params in place; switching visibility to VISIBLE then
        // triggers a layout that applies the new height.
        mEmotionLayout.getLayoutParams().height = height;
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        // When the panel is already hidden, nothing happens, and the keyboard is not shown either.
        if (mEmotionLayout.isShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    private void lockContentHeight() {
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        // Keeps the declared height, e.g. MATCH_PARENT, so it can be restored later.
        mContentHeight = params.height;
        params.height = mContentView.getHeight();
        if (params instanceof LinearLayout.LayoutParams) {
            // Weight 0 stops a LinearLayout from stretching the view beyond the pinned height.
            mContentWeight = ((LinearLayout.LayoutParams) params).weight;
            ((LinearLayout.LayoutParams) params).weight = 0;
        }
    }

    /**
     * Gives the content view its own height back once the keyboard or panel has settled.
     */
    private void unlockContentHeightDelayed() {
        // Runs 200 ms later and restores whatever the most recent lock stored.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mContentView.getLayoutParams();
                params.height = mContentHeight;
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = mContentWeight;
                }
                mContentView.requestLayout();
            }
        }, 200L);
    }

    /**
     * The keyboard's height: what the window lost at the bottom, less the navigation bar. A
     * height above 0 is remembered for the panel.
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        View decorView = mActivity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        // For example, a root of 2000 px, a visible bottom of 1100 and a 120 px navigation bar
        // give 780 px. With the keyboard closed, the result is 0 or negative.
        int softInputHeight = decorView.getRootView().getHeight() - r.bottom - getNavigationBarHeight();
        if (softInputHeight > 0) {
            // apply() writes to disk asynchronously, so measuring stays cheap.
            mPrefs.edit().putInt(KEY_SOFT_INPUT_HEIGHT, softInputHeight).apply();
        }
        return softInputHeight;
    }

    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Real display height minus usable height, clamped at 0 for devices without a navigation
        // bar.
        return Math.max(0, metrics.heightPixels - usableHeight);
    }
}
