/*
 * Builds an ordered map of image folders from the media store. getPhotos walks the image file
 * paths newest first and passes each one to addPhoto twice: once under the all-photos label and
 * once under its parent folder path. The LinkedHashMap keeps keys in first-insertion order, so
 * folders follow the order of their newest image.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalsabex.wanghuimeeting.model.BaseMediaModel;
import com.zalsabex.wanghuimeeting.model.MediaFolderModel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoUtils {

    /**
     * Reads the device's images, newest first, grouped by folder path. The first entry, keyed by
     * the all-photos string, holds every image. Folders without images are not listed. Queries
     * the media store, so call it off the UI thread.
     */
    public static Map<String, MediaFolderModel> getPhotos(Context context) {
        Map<String, MediaFolderModel> folders = new LinkedHashMap<>();
        String allPhoto = context.getString(com.R.string.act_select_image_all_photo);
        // Only the DATA column is requested, so column index 0 in the loop is the file path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty map rather than an error.
        if (cursor == null) {
            return folders;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File folder = new File(path).getParentFile();
                // A path with no parent, such as a bare file name, is left out of both groups.
                if (folder == null) {
                    continue;
                }
                BaseMediaModel photo = new BaseMediaModel(path);
                addPhoto(folders, allPhoto, allPhoto, photo);
                // The key is the full folder path, so two folders with the same name stay apart.
                // The label shown is only the last path segment.
                addPhoto(folders, folder.getPath(), folder.getName(), photo);
            }
        } finally {
            cursor.close();
        }
        return folders;
    }

    /**
     * Creates the folder entry on first use. The same photo object is added to both the all-photos
     * list and its folder's list.
     */
    private static void addPhoto(Map<String, MediaFolderModel> folders, String key, String name, BaseMediaModel photo) {
        MediaFolderModel folder = folders.get(key);
        if (folder == null) {
            folder = new MediaFolderModel(name);
            folders.put(key, folder);
        }
        folder.getPhotoList().add(photo);
    }
}
