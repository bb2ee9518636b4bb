/*
 * Numeric connection-type codes held as char. Direct types 0 to 5 are bounded by conntype_Min 0
 * and conntype_Max 6, and the Confsrv band 30 to 35 has conntype_Confsrv_Max 36, one above its
 * last code. Codes 120, 220, 221, 253 and 255 stand outside both bands.
 */
package com.base.include.whcommand;

public class whconntype 
{
	//媒体类型
	//连接命令
	public static final char conntype_Min				= 0;

	public static final char conntype_Command			= 0;

	//自己的中央服务器用的类型
	public static final char conntype_Confsrv2CenterCommand = 120;

	public static final char conntype_Confsrv_Min		= 30;

	public static final char conntype_ConfsrvCommand	= 30;
	/**
	 * Declared out of numeric order; by value they run Command 30, Audio 31, Wbd 32, Scrshare 33,
	 * Fileshare 34, Video 35.
	 */
	public static final char conntype_ConfsrvScrshare	= 33;
	public static final char conntype_ConfsrvWbd		= 32;
	public static final char conntype_ConfsrvAudio		= 31;
	public static final char conntype_ConfsrvFileshare	= 34;
	public static final char conntype_ConfsrvVideo		= 35;

	public static final char conntype_Confsrv_Max		= 36;

	public static final char conntype_Audio				= 1;
	public static final char conntype_Wbd				= 2;
	public static final char conntype_Capscr			= 220;
	public static final char conntype_Recscr			= 221;
	public static final char conntype_Scrshare			= 3;
	public static final char conntype_Fileshare			= 4;
	public static final char conntype_Video				= 5; 

	public static final char conntype_Max				= 6;


	//网络调试连接
	public static final char conntype_Nettest			= 253;
	public static final char conntype_Invalid			= 255;
}
