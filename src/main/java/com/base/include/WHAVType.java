/*
 * Integer selectors for audio volume and mute settings, followed by coder and data-type byte codes
 * equal in value to those in AVType, so codes from either class compare equal.
 */
package com.base.include;

public class WHAVType {
	/**
	 * Selectors 0 to 6 are contiguous; -1 marks an unknown type.
	 */
	public static final  int audiotypeUnknown=-1;
	public static final  int audiotypeVolIn=0;
	public static final  int audiotypeVolOutWave=1;	
	public static final  int audiotypeVolOutMaster=2;	
	public static final  int audiotypeVolInIsMute=3;
	public static final  int audiotypeVolOutWaveIsMute=4;//背景音音频是否mute，true不传音，false传音
	public static final  int audiotypeVolOutMasterIsMute=5;
	public static final  int audiotypeVolInBoost=6;//麦克风设备音量控制
	
	public static final  byte op_coder_none=-1;
	public static final  byte op_coder_encoder=0;
	public static final  byte op_coder_decoder=1;
	public static final  byte op_coder_all=2;
	
	//av
	public static final  byte avdtVOriginal=0;
	public static final  byte avdtAOriginal=1;
	public static final  byte avdtNone=-1;
	public static final  byte avdtVH263=2;
	public static final  byte avdtVH264=3;
	public static final  byte avdtVI420=4;	
	
	public static final  byte avdtAPlayWave=-26;
	public static final  byte avdtAAAC=-51;	
	public static final  byte avdtAAACxor=-50;
	public static final  byte avdtAOpus=-53;	
	public static final  byte avdtAOpusxor=-52;
	public static final  byte avdtASpeex=-55;	
	public static final  byte avdtASpeexor=-54;
	public static final  byte avdtAWave=-56;		
	
	/**
	 * Same parity test as AVType: true for avdtASpeex (-55) and avdtAOpus (-53), false for -54 and
	 * -52. Any other code hits the assert or, with assertions disabled, returns true.
	 */
	public static boolean isOriADatatype(byte avdt){
		switch(avdt){
		case avdtASpeex:
		case avdtASpeexor:
		case avdtAOpus:
		case avdtAOpusxor:
			return avdt%2!=0;
		default:
			assert(false);
			break;
		}
		return true;
	}
}
