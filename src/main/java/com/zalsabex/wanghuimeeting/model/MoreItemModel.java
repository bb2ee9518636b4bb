/*
 * Serializable data for one list row: an id, left and right icon ids, key and value text, a flag
 * to hide the right icon, and a text color id. All numeric fields default to zero and all text
 * fields to empty.
 */
package com.zalsabex.wanghuimeeting.model;

import java.io.Serializable;

public class MoreItemModel implements Serializable {
    private int iconId = 0;
    private String key = "";
    private String value = "";
    private int rightIconId = 0;
    private boolean hideRightIcon = false;
    private int id = 0;
    private int textColorID = 0;


    public MoreItemModel() {
    }

    /**
     * Leaves textColorID at zero.
     */
    public MoreItemModel(int id, int iconId, String key, String value, int rightIconId, boolean hideRightIcon) {
        this.iconId = iconId;
        this.key = key;
        this.value = value;
        this.rightIconId = rightIconId;
        this.hideRightIcon = hideRightIcon;
        this.id = id;
    }

    /**
     * textColorID comes before rightIconId, and both are int, so swapping them still compiles but
     * sets the wrong field.
     */
    public MoreItemModel(int id, int iconId, String key, String value, int textColorID, int
            rightIconId, boolean hideRightIcon) {
        this.iconId = iconId;
        this.key = key;
        this.value = value;
        this.rightIconId = rightIconId;
        this.hideRightIcon = hideRightIcon;
        this.id = id;
        this.textColorID = textColorID;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getRightIconId() {
        return rightIconId;
    }

    public void setRightIconId(int rightIconId) {
        this.rightIconId = rightIconId;
    }

    public boolean isHideRightIcon() {
        return hideRightIcon;
    }

    public void setHideRightIcon(boolean hideRightIcon) {
        this.hideRightIcon = hideRightIcon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTextColorID() {
        return textColorID;
    }

    public void setTextColorID(int textColorID) {
        this.textColorID = textColorID;
    }
}
