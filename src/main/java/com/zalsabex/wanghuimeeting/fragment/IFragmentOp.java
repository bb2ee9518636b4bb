/*
 * Lets a fragment be told whether it is being resumed, and report its tag.
 */
package com.zalsabex.wanghuimeeting.fragment;

public interface IFragmentOp {
	public void onFragmentChanged(boolean isResume);
	public String getFragmentTag();
}
