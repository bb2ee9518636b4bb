/*
 * A static wrapper over one private SharedPreferences file. init must run before any other method,
 * since all of them use mSp. Writes use apply, so they show at once in memory and reach disk
 * asynchronously. Objects go through ObjectOutputStream and are stored as Base64 text in an
 * ordinary string entry, and are read back the reverse way.
 */
package com.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 配置存取；数值未保存时 getInt 返回 -1，getLong 返回 0。
 * 对象以 Java 序列化后的 Base64 字符串保存。
 */
public class SPUtil {
    private static final String SP_NAME = "config";
    private static SharedPreferences mSp;

    public static void init(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return mSp.getInt(key, -1);
    }

    public static boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }

    public static long getLong(String key) {
        return mSp.getLong(key, 0);
    }

    public static String getString(String key) {
        // A missing key yields the empty string here. getObjectFromShare reads with a null default
        // instead, so it can tell an absent key from a stored value.
        return mSp.getString(key, "");
    }

    public static void saveInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public static void saveboolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public static void saveLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public static void saveString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    /**
     * obj and everything it references must be Serializable. Otherwise writeObject throws, the
     * exception is only printed, and the previous value under key stays as it was.
     */
    public static void saveObjectToShare(String key, Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing before toByteArray flushes the object stream's buffered bytes, so the array
            // holds the complete stream.
            oos.close();
            saveString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both for an absent key and for any Base64 or deserialization failure. Callers
     * cast the result themselves.
     */
    public static Object getObjectFromShare(String key) {
        String str = mSp.getString(key, null);
        if (str == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
