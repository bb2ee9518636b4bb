/*
 * Holds user identity flags, each constant a distinct single bit.
 */
package com.base.include;

public class WHUserIdentity {

	public static final int useridentity_SystemAdmin				= 0x00000001;
	public static final int useridentity_Admin						= 0x00000002;
	public static final int useridentity_TemporaryAdmin				= 0x00000004;
	
	public WHUserIdentity() {

	}
}
