/*
 * Frame-rate choice for a picker list, holding a rate that defaults to 15 and a flag for whether
 * it is selected.
 */
package com.zalsabex.wanghuimeeting.model;

import java.io.Serializable;

public class FpsModel implements Serializable {
    private int fps = 15;
    private boolean isSelect = false;

    public FpsModel() {
    }

    public FpsModel(int fps, boolean isSelect) {
        this.fps = fps;
        this.isSelect = isSelect;
    }

    @Override
    public String toString() {
        return String.valueOf(fps) + "FPS";
    }

    /**
     * Same text as toString; a rate of 30 gives "30FPS".
     */
    public String getPickerViewText() {
        return String.valueOf(fps) + "FPS";
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }
}
