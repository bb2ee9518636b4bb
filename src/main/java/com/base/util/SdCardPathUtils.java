/*
 * Resolves directories and files under external storage, and falls back to the app's files
 * directory when storage is not mounted or a directory cannot be made. The resource string
 * sdcardpathitils_not_apply serves as an in-band marker for "no usable path", and callers compare
 * results against it. The instance methods need the stored Context for the fallback.
 */
package com.base.util;

import android.content.Context;
import android.os.Environment;

import com.R;

import java.io.File;
import java.io.IOException;

/**
 * 存储路径相关方法
 *
 */
public class SdCardPathUtils {

    private Context mContext;

    public SdCardPathUtils(Context context) {
        this.mContext = context;
    }

    public static boolean isSdCardExist() {
        // True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as
        // absent.
        boolean isexist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isexist;
    }

    /**
     * 获取sdcard路径，目录不存在时创建
     */
    public static String getSdCardPath(String path) {
        String sdPath = "";
        if (isSdCardExist()) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdPath = ResValue.getString(R.string.sdcardpathitils_not_apply);
        }
        if (!sdPath.equals(ResValue.getString(R.string.sdcardpathitils_not_apply))) {
            // The path is appended without a separator, so it must begin with one: root plus
            // "/logs" gives root/logs.
            sdPath = sdPath + path;
            File file = new File(sdPath);
            if (!file.exists()) {
                // If mkdirs fails, the result is turned back into the marker.
                if (!file.mkdirs()) {
                    sdPath = ResValue.getString(R.string.sdcardpathitils_not_apply);
                }
            }
        }
        return sdPath;
    }

    public static String getDefaultFilePath(String path) {
        String filPath = "";
        File defaultPath = new File(Environment.getExternalStorageDirectory(),
                path);
        // Unlike getSdCardPath, this method neither checks the mount state nor creates anything; a
        // missing entry yields the marker.
        if (defaultPath.exists()) {
            filPath = defaultPath.getAbsolutePath();
        } else {
            filPath = ResValue.getString(R.string.sdcardpathitils_not_apply);
        }
        return filPath;
    }

    /**
     * 获取保存文件，已存在的旧文件会被删除
     */

    public File getSavePath(String fileName, String filepath) {
        File files = null;
        String pathString = null;
        if (mContext != null) {
            pathString = getSdCardPath(filepath);
            File file;

            try {
                if (pathString.equals(ResValue.getString(R.string.sdcardpathitils_not_apply))) {
                    // The fallback joins getFilesDir() and fileName with no separator. Any old
                    // file there is deleted but not recreated.
                    File oldPath = new File(mContext.getFilesDir() + fileName);
                    pathString = mContext.getFilesDir() + fileName;
                    if (oldPath.exists()) {
                        oldPath.delete();
                    }
                } else {
                    file = new File(pathString + fileName);
                    if (!file.exists()) {
                        if (file.createNewFile()) {
                            pathString += fileName;
                        }
                    } else {
                        // An existing file is deleted and its path is returned, so the caller gets
                        // a File that does not exist yet.
                        file.delete();
                        pathString += fileName;
                    }
                }
                files = new File(pathString);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        return files;
    }

    /**
     * Resolves the same path as getSavePath but creates and deletes no file. getSdCardPath may
     * still create the directory.
     */
    public File getOldPath(String fileName, String filePath) {
        File file;
        String pathString = null;
        if (mContext != null) {
            pathString = getSdCardPath(filePath);
            if (pathString.equals(ResValue.getString(R.string.sdcardpathitils_not_apply))) {

                pathString = mContext.getFilesDir() + fileName;
            } else {

                pathString += fileName;

            }
            file = new File(pathString);
        } else {
            return null;
        }
        return file;
    }
}
