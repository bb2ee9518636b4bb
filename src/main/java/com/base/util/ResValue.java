/*
 * Keeps one context in a static field so code without a Context can read resources. init must run
 * before any getter, otherwise they throw NullPointerException.
 */
package com.base.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 应用资源访问入口，在 Application.onCreate 中 init 后即可在任意线程读取字符串资源
 */
public class ResValue {
    private static Context mContext;

    public static void init(Context context) {
        // The application context is stored, so the Activity or Service passed in is not kept
        // referenced.
        mContext = context.getApplicationContext();
    }

    public static Resources getResources() {
        return mContext.getResources();
    }

    public static String getString(int resId) {
        return mContext.getString(resId);
    }
}
