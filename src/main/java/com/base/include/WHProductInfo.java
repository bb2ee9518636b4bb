/*
 * Maps a product id to per-product settings: display strings read from string resources through
 * ResValue, and literal values such as folder names, package file names, hosts, photo-capture
 * timing and orientation flags. Each method is a static switch on the same id constants, with a
 * default branch for ids not listed. A new product id therefore needs a case in each method, or it
 * silently takes the defaults. Several methods have no case for ProductWangHuiAppWake, which then
 * takes the default, and no state is kept between calls.
 */
package com.base.include;

import com.R;
import com.base.util.ResValue;

public class WHProductInfo {

	/**
	 * Ids fall into three groups: 0 and 1, the 1001 and 1002 pair, and 3001 to 3004; these are the
	 * values callers pass as iProduct to the methods below.
	 */
	public static final int ProductWangHui					= 0;
	public static final int ProductWangHuiPublic			= 1;
	public static final int ProductWangHuiTest				= 1001;
	public static final int ProductWangHuiAppWake			= 1002;

	public static final int ProductQuanYunKeji				= 3001;
	public static final int ProductXunWeiHuiJian			= 3002;
	public static final int ProductXieTongJiaoYu			= 3003;
	public static final int ProductXunWeiHuiJianGua			= 3004;

	/**
	 * Returns 0 for any input, because the single case and the default both give 0.
	 */
	public static int getProductVersion(int iProduct) {
		switch (iProduct) {
		case 0:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Ids 1001 and 1002 share one string, as do 3002 and 3004; unknown ids get an empty string
	 * rather than null.
	 */
	public static String getAppName(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return ResValue.getString(R.string.whproductinfo_whmeeting);
		case ProductWangHuiPublic:
			return ResValue.getString(R.string.whproductinfo_cloud_meeting);
		case ProductWangHuiTest:
			return ResValue.getString(R.string.whproductinfo_test_whmeeting);
		case ProductWangHuiAppWake:
			return ResValue.getString(R.string.whproductinfo_test_whmeeting);
		case ProductQuanYunKeji:
			return ResValue.getString(R.string.whproductinfo_all_cloud_meeting);
		case ProductXunWeiHuiJian:
			return ResValue.getString(R.string.whproductinfo_remote_video_meeting);
		case ProductXieTongJiaoYu:
			return ResValue.getString(R.string.whproductinfo_xietongjiaoyu);
		case ProductXunWeiHuiJianGua:
			return ResValue.getString(R.string.whproductinfo_remote_video_meeting);
		default:
			return "";
		}
	}

	/**
	 * Every listed id reads the same description resource, so only unknown ids differ, and they
	 * get an empty string.
	 */
	public static String getDescription(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return ResValue.getString(R.string.whproductinfo_desc);
		case ProductWangHuiPublic:
			return ResValue.getString(R.string.whproductinfo_desc);
		case ProductWangHuiTest:
			return ResValue.getString(R.string.whproductinfo_desc);
		case ProductWangHuiAppWake:
			return ResValue.getString(R.string.whproductinfo_desc);
		case ProductQuanYunKeji:
			return ResValue.getString(R.string.whproductinfo_desc);
		case ProductXunWeiHuiJian:
			return ResValue.getString(R.string.whproductinfo_desc);
		case ProductXieTongJiaoYu:
			return ResValue.getString(R.string.whproductinfo_desc);
		case ProductXunWeiHuiJianGua:
			return ResValue.getString(R.string.whproductinfo_desc);
		default:
			return "";
		}
	}

	/**
	 * Yields 5 for ids 3002 and 3004 and 60 for every other id, unknown ones included; the value
	 * carries no unit here.
	 */
	public static long getTakePhotoDelay(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return 60;
		case ProductWangHuiPublic:
			return 60;
		case ProductWangHuiTest:
			return 60;
		case ProductWangHuiAppWake:
			return 60;
		case ProductQuanYunKeji:
			return 60;
		case ProductXunWeiHuiJian:
			return 5;
		case ProductXieTongJiaoYu:
			return 60;
		case ProductXunWeiHuiJianGua:
			return 5;
		default:
			return 60;
		}
	}

	/**
	 * Only 3002 and 3004 get the prefix "js"; every other id, known or not, gets an empty string.
	 */
	public static String getTakePhotoPrefix(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "";
		case ProductWangHuiPublic:
			return "";
		case ProductWangHuiTest:
			return "";
		case ProductWangHuiAppWake:
			return "";
		case ProductQuanYunKeji:
			return "";
		case ProductXunWeiHuiJian:
			return "js";
		case ProductXieTongJiaoYu:
			return "";
		case ProductXunWeiHuiJianGua:
			return "js";
		default:
			return "";
		}
	}

	/**
	 * True only for 3002; 3004 shares its delay and prefix above but returns false here.
	 */
	public static boolean getTakePhotoSwitch(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return false;
		case ProductWangHuiPublic:
			return false;
		case ProductWangHuiTest:
			return false;
		case ProductWangHuiAppWake:
			return false;
		case ProductQuanYunKeji:
			return false;
		case ProductXunWeiHuiJian:
			return true;
		case ProductXieTongJiaoYu:
			return false;
		case ProductXunWeiHuiJianGua:
			return false;
		default:
			return false;
		}
	}

	/**
	 * 3002 and 3004 map to the same folder name; unknown ids get an empty string.
	 */
	public static String getFileRootPath(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "wh2007";
		case ProductWangHuiPublic:
			return "whyunhuiyi";
		case ProductWangHuiTest:
			return "whtest";
		case ProductWangHuiAppWake:
			return "whappwaketest";
		case ProductQuanYunKeji:
			return "quanyunhuiyi";
		case ProductXunWeiHuiJian:
			return "xunweihuijian";
		case ProductXieTongJiaoYu:
			return "xietongjiaoyu";
		case ProductXunWeiHuiJianGua:
			return "xunweihuijian";
		default:
			return "";
		}
	}

	/**
	 * Only 0, 1, 1001 and 3001 get a host. 1002 has no case, so like 3002 to 3004 it gets an empty
	 * string. The braces around the 1001 case only open a block and change nothing.
	 */
	public static String getDownloadUpdateRootPath(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "www.maker-one.example";
		case ProductWangHuiPublic:
			return "www.maker-two.example";
		case ProductWangHuiTest: {
			return "192.168.0.101";
		}
		case ProductQuanYunKeji:
			return "www.maker-three.example";
		case ProductXunWeiHuiJian:
			return "";
		case ProductXieTongJiaoYu:
			return "";
		case ProductXunWeiHuiJianGua:
			return "";
		default:
			return "";
		}
	}

	/**
	 * Returns the same string as getFileRootPath for each id, so the two must be edited together
	 * if they are to stay matched.
	 */
	public static String getDownloadUpdateSubPath(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "wh2007";
		case ProductWangHuiPublic:
			return "whyunhuiyi";
		case ProductWangHuiTest:
			return "whtest";
		case ProductWangHuiAppWake:
			return "whappwaketest";
		case ProductQuanYunKeji:
			return "quanyunhuiyi";
		case ProductXunWeiHuiJian:
			return "xunweihuijian";
		case ProductXieTongJiaoYu:
			return "xietongjiaoyu";
		case ProductXunWeiHuiJianGua:
			return "xunweihuijian";
		default:
			return "";
		}
	}

	/**
	 * Each listed id has its own file name, even 3002 and 3004, which share a folder name above.
	 */
	public static String getApkName(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "whmeeting.apk";
		case ProductWangHuiPublic:
			return "yunhuiyi.apk";
		case ProductWangHuiTest:
			return "whmeetingtest.apk";
		case ProductWangHuiAppWake:
			return "whmeetingappwaketest.apk";
		case ProductQuanYunKeji:
			return "quanyunhuiyi.apk";
		case ProductXunWeiHuiJian:
			return "shipinhuijian.apk";
		case ProductXieTongJiaoYu:
			return "xietongjiaoyu.apk";
		case ProductXunWeiHuiJianGua:
			return "shipinhuijiangua.apk";
		default:
			return "";
		}
	}

	/**
	 * False only for 3002 and 3004; unknown ids default to true.
	 */
	public static boolean getRotateSwitch(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return true;
		case ProductWangHuiPublic:
			return true;
		case ProductWangHuiTest:
			return true;
		case ProductWangHuiAppWake:
			return true;
		case ProductQuanYunKeji:
			return true;
		case ProductXunWeiHuiJian:
			return false;
		case ProductXieTongJiaoYu:
			return true;
		case ProductXunWeiHuiJianGua:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Every branch, default included, returns true, so the result never depends on iProduct.
	 */
	public static boolean getStartRotateMode(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return true;
		case ProductWangHuiPublic:
			return true;
		case ProductWangHuiTest:
			return true;
		case ProductWangHuiAppWake:
			return true;
		case ProductXunWeiHuiJian:
			return true;
		case ProductQuanYunKeji:
			return true;
		case ProductXieTongJiaoYu:
			return true;
		case ProductXunWeiHuiJianGua:
			return true;
		default:
			return true;
		}
	}

	/**
	 * Only id 3002 looks at version: version 0 gives 0 and any other value, such as 2, gives 1.
	 * All other ids give 0.
	 */
	public static int getDefaultOri(int iProduct, int version) {
		switch (iProduct) {
		case ProductWangHui:
			return 0;
		case ProductWangHuiPublic:
			return 0;
		case ProductWangHuiTest:
			return 0;
		case ProductWangHuiAppWake:
			return 0;
		case ProductQuanYunKeji:
			return 0;
		case ProductXunWeiHuiJian:
			return version == 0 ? 0 : 1;
		case ProductXieTongJiaoYu:
			return 0;
		case ProductXunWeiHuiJianGua:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Returns a full http address for 0, 1, 1001, 1002 and 3001 and an empty string otherwise;
	 * unlike the download host above, 1002 has a case here.
	 */
	public static String getWebsite(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "http://www.maker-one.example";
		case ProductWangHuiPublic:
			return "http://www.maker-two.example";
		case ProductWangHuiTest:
			return "http://203.0.113.10";
		case ProductWangHuiAppWake:
			return "http://203.0.113.11";
		case ProductQuanYunKeji:
			return "http://www.maker-three.example";
		case ProductXunWeiHuiJian:
			return "";
		case ProductXieTongJiaoYu:
			return "";
		case ProductXunWeiHuiJianGua:
			return "";
		default:
			return "";
		}
	}

	/**
	 * Only 0, 1, 1001, 3001 and 3002 are listed. 3001 returns an empty string explicitly, and
	 * 1002, 3003 and 3004 fall to the default empty string.
	 */
	public static String getPhotoUploadRootPath(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "www.maker-one.example";
		case ProductWangHuiPublic:
			return "www.maker-two.example";
		case ProductWangHuiTest: {
			return "192.168.0.130";
		}
		case ProductQuanYunKeji:
			return "";
		case ProductXunWeiHuiJian:
			return "192.168.0.106";
		default:
			return "";
		}
	}

	/**
	 * Returns semicolon-separated entries, each made of five colon-separated fields. Ids 0, 1 and
	 * 3001 share the same four-entry list, 1001 gets a single entry with no trailing semicolon,
	 * and every other id, including 1002, gets an empty string.
	 */
	public static String getSeverIP(int iProduct) {
		switch (iProduct) {
		case ProductWangHui:
			return "1:203.0.113.11:6501:6501:0;2:203.0.113.12:6501:6501:0;3:203.0.113.13:6501:6501:1;4:203.0.113.14:6501:6501:0;";
		case ProductWangHuiPublic:{
			return "1:203.0.113.11:6501:6501:0;2:203.0.113.12:6501:6501:0;3:203.0.113.13:6501:6501:1;4:203.0.113.14:6501:6501:0;";
		}
		case ProductWangHuiTest:{
			return "1:203.0.113.10:6501:6501:1";
		}
		case ProductQuanYunKeji:
			return "1:203.0.113.11:6501:6501:0;2:203.0.113.12:6501:6501:0;3:203.0.113.13:6501:6501:1;4:203.0.113.14:6501:6501:0;";
		case ProductXunWeiHuiJian:
			return "";
		case ProductXieTongJiaoYu:
			return "";
		case ProductXunWeiHuiJianGua:
			return "";
		default:
			return "";
		}
	}
}
