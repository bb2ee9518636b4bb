/*
 * Start and end points of one or two fingers; WHScreenShareView sets mbScale false for one-finger
 * moves.
 */
package com.base.include;

public class ScreenScale {
	public boolean mbScale=true;
	public boolean mbDoubleClick=false;
	public float mStartx0=0;
	public float mStarty0=0;
	public float mEndx0=0;
	public float mEndy0=0;
	public float mStartx1=0;
	public float mStarty1=0;
	public float mEndx1=0;
	public float mEndy1=0;
}
