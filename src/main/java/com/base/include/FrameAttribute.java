/*
 * Holds the per-frame metadata that FrameData pairs with a byte payload.
 */
package com.base.include;

public class FrameAttribute {
	public int len;
	public byte data_type;
	public boolean keyframe;
	public short data_index;
	public int timestamp;
	
	public short width;
	public short height;
}
