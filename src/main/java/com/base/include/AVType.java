/*
 * Byte codes for coder operations and for video and audio data types, plus a parity test on the
 * Speex and Opus codes.
 */
package com.base.include;

public class AVType {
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
	 * Returns true for odd avdtASpeex and avdtAOpus and false for their even xor partners. Java
	 * keeps the dividend's sign, so -55 % 2 is -1, which is nonzero. Other codes trip the assert,
	 * or return true with assertions off.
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
