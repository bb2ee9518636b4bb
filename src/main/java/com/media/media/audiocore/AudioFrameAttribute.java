/*
 * Metadata the capture loop attaches to each captured audio block.
 */
package com.media.media.audiocore;

public class AudioFrameAttribute {
	public  byte	data_type;
	public  boolean	bslience;					// 是否是静音包
	public  short   data_index;
	public  int		timestamp;
	public	long	milltime;
}
