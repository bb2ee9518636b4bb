/*
 * Stores one string per key in the application's private "language" preferences file, separate
 * from other settings.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.content.Context;

import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

/**
 * Keeps the language settings in their own preferences file.
 */
public class LanguageUtil {
    private static final String PREFS_NAME = "language";

    public static void commitString(String key, String value) {
        // commit() writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        MeetingRoomApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }
}
