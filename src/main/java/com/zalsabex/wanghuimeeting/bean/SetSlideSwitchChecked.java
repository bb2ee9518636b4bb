/*
 * Sets the checked state of one slide switch, chosen by button index.
 */
package com.zalsabex.wanghuimeeting.bean;

public interface SetSlideSwitchChecked {
	public void setSlideChecked(boolean isOpen, int whichBtn);
}
