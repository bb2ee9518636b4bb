/*
 * Pairs one frame's byte payload and length with its FrameAttribute metadata.
 */
package com.base.include;

public class FrameData {
	public FrameAttribute attr=null;
	public byte[] data=null;
	public int len;
}
