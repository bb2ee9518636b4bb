/*
 * Serializable copy of a capture size's width and height plus a selected flag. The resolution list
 * and the picker read its toString label and toggle the flag.
 */
package com.zalsabex.wanghuimeeting.model;

import com.base.include.WHVideoSize;

import java.io.Serializable;

/**
 * A capture size as a list or picker row.
 */
public class VideoResolutionModel implements Serializable {
    private int width;
    private int height;
    private boolean isSelect = false;

    public VideoResolutionModel(WHVideoSize.VideoCaptureSize size, boolean isSelect) {
        // Width and height are copied out, so later changes to the size object do not reach this
        // model.
        this.width = size.width;
        this.height = size.height;
        this.isSelect = isSelect;
    }

    /**
     * The row label, e.g. "1280x720".
     */
    @Override
    public String toString() {
        return width + "x" + height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
