/*
 * Serializable row for the auto-play delay picker. It holds a delay in seconds and whether it is
 * the current choice, and builds its label from a string resource.
 */
package com.zalsabex.wanghuimeeting.model;

import com.base.util.ResValue;

import java.io.Serializable;

/**
 * An auto-play delay in seconds, as a picker row.
 */
public class AutoDelayModel implements Serializable {
    private int delay;
    /**
     * Selection is mutable so that the picker can move the check between rows.
     */
    private boolean isSelect = false;

    public AutoDelayModel(int delay, boolean isSelect) {
        this.delay = delay;
        this.isSelect = isSelect;
    }

    /**
     * The picker label, e.g. 15 gives "15" followed by the seconds unit.
     */
    @Override
    public String toString() {
        return delay + ResValue.getString(com.R.string.act_menu_sec);
    }

    public int getDelay() {
        return delay;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
