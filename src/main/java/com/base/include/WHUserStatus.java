/*
 * Defines user status flags as single bits of an int, meant to be combined with bitwise OR and
 * tested with AND. userstatus_Initial is 0, the state with no bit set.
 */
package com.base.include;

public class WHUserStatus {

	public static final int userstatus_Initial				= 0x00000000;
	public static final int userstatus_Syncoper				= 0x00000001;
	public static final int userstatus_Speaker				= 0x00000002;
	public static final int userstatus_Waitforspeaker		= 0x00000004;
	public static final int userstatus_Dataoper				= 0x00000008;
	public static final int userstatus_Waitfordataoper		= 0x00000010;
	public static final int userstatus_Playmediaer			= 0x00000020;
	public static final int userstatus_Scrsharer			= 0x00000040;
	public static final int userstatus_Microphone			= 0x00000080;
	public static final int userstatus_Voice				= 0x00000100;
	public static final int userstatus_Relogin				= 0x00000200;

	/**
	 * These use bits 22 and 23, apart from the low flags in bits 0 to 9, which leaves bits 10 to
	 * 21 unassigned here.
	 */
	public static final int userstatus_Video				= 0x00800000;
	public static final int userstatus_Videonum				= 0x00400000;

	/**
	 * Bits 24 to 31 hold one flag for each video index from 0 to 7. Video7 is the sign bit, so its
	 * int value is negative, and (status & userstatus_Video7) > 0 is false even when that bit is
	 * set.
	 */
	public static final int userstatus_Video0				= 0x01000000;
	public static final int userstatus_Video1				= 0x02000000;
	public static final int userstatus_Video2				= 0x04000000;
	public static final int userstatus_Video3				= 0x08000000;
	public static final int userstatus_Video4				= 0x10000000;
	public static final int userstatus_Video5				= 0x20000000;
	public static final int userstatus_Video6				= 0x40000000;
	public static final int userstatus_Video7				= 0x80000000;

	public WHUserStatus() {

	}
}
