/*
 * Serializable album entry: a name, a growable list of media models that callers fill through
 * getPhotoList, and a selected flag for the album picker.
 */
package com.zalsabex.wanghuimeeting.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of photos, shown as one album.
 */
public class MediaFolderModel implements Serializable {
    private String name;
    private ArrayList<BaseMediaModel> photoList = new ArrayList<>();
    private boolean isSelected = false;

    public MediaFolderModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list rather than a copy, so additions by callers change this folder.
     */
    public ArrayList<BaseMediaModel> getPhotoList() {
        return photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
