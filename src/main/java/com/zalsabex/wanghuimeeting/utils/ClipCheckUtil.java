/*
 * Validates two text formats. checkClip reads the first clipboard item and accepts it only if it
 * contains a fixed marker phrase and a bracketed section of the form T<kind>C<field>K<field>.
 * parseIPClip checks an address string made of four dot-separated parts plus one or two port
 * numbers. Both methods return false at the first failed check.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.zalsabex.wanghuimeeting.include.Constant;

public class ClipCheckUtil implements Constant {
	/**
	 * Throwing here blocks instances even when the constructor is reached by reflection.
	 */
	private ClipCheckUtil() {throw new UnsupportedOperationException("cannot be instantiated");}
	/**
	 * 剪贴板，X*x%T-1C-1K
	 * @param context
	 * @return true:是有效的剪贴板；false:不是有效的剪贴板
	 */
	public static boolean checkClip(Context context){
		boolean isClip = false;
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = cmb.getPrimaryClip();
		if (clipData == null){
			return isClip;
		}
		// Only the first clip item is examined.
		ClipData.Item item = clipData.getItemAt(0);
		if (item == null || item.getText() == null){
			return isClip;
		}
		String strClip = item.getText().toString();
		int x1;
		int x2;
		if (strClip.contains("\u957f\u6309\u590d\u5236\u672c\u6bb5\u6587\u5b57,\u6253\u5f00\u7f51\u7edc\u89c6\u9891\u4f1a\u8bae\u5ba2\u6237\u7aef")) {
			//是过滤的格式
			x1 = strClip.indexOf("[");
			x2 = strClip.indexOf("]");
			// Only the first '[' and the first ']' are used. A ']' before the '[', or a '[' as the
			// last character, rejects the text.
			if (x1 == -1 || x2 == -1 || x2 < x1 || x1 == strClip.length() - 1) {
				//不是有效的复制格式
				return isClip;
			}
		}else {
			return isClip;
		}

		//取出方括号中的信息
		strClip = strClip.substring(x1 + 1, x2);
		//本次登录的类型，"T"后，"C"前
		//"C"后，"K"前的数据不能为空
		//房间密码，"K"后
		int x01 = strClip.indexOf("T", 0);
		if (x01 == -1){
			return false;
		}
		int x02 = strClip.indexOf("C", 0);
		if (x02 == -1) {
			return false;
		}
		int x03 = strClip.indexOf("K", 0);
		if (x03 == -1 || x02 < x01 || x03 < x02) {
			return false;
		}
		String strKind = strClip.substring(x01 + 1, x02);
		if (TextUtils.isEmpty(strKind)) {
			return false;
		}

		try {
			// Only kinds 0 and 1 pass. -1, any other number and non-numeric text such as x all
			// return false.
			int kind = Integer.parseInt(strKind);
			if (kind == -1){
				return isClip;
			}
			else if(kind == 0) {
				//有效的登录类型
			}else if(kind == 1) {
				//有效的登录类型
			}else {
				return isClip;
			}
		}catch (NumberFormatException e) {
			return isClip;
		}

		String roomPwd = strClip.substring(x02 + 1, x03);
		if (TextUtils.isEmpty(roomPwd)) {
			return isClip;
		}
		// The variable is reused: both the C-to-K field and the text after K must be non-empty.
		roomPwd = strClip.substring(x03 + 1);
		if (TextUtils.isEmpty(roomPwd)){
			return isClip;
		}

		isClip = true;
		return isClip;
	}

	/**
	 * 检查IP剪贴板的格式
	 * @param ipClip 从剪贴板获得的，硬件和会议服务器地址
	 * @return true:格式正确， false:格式错误
	 */
	public static boolean parseIPClip(String ipClip){
		boolean isIPClip = false;
		if (TextUtils.isEmpty(ipClip)){
			return isIPClip;
		}

		// A trailing ';' is added if missing. Only the part before the first ';' is checked.
		if (ipClip.charAt(ipClip.length() - 1) != ';'){
			ipClip += ";";
		}
		String[] strIPS = ipClip.split(";");

		//前四段为IP，第五段为UDP端口，第六段（可选）为TCP端口
		String[] strTemp = strIPS[0].split("\\.");

		if (strTemp.length != 6 && strTemp.length != 5){
			return isIPClip;
		}

		StringBuilder sb = new StringBuilder(strTemp[0]);
		sb.append(".");
		sb.append(strTemp[1]);
		sb.append(".");
		sb.append(strTemp[2]);
		sb.append(".");
		sb.append(strTemp[3]);
		String strIP = sb.toString();
		// The four joined parts must match Patterns.WEB_URL in full; no numeric range check is
		// done on them here.
		if (!Patterns.WEB_URL.matcher(strIP).matches()){
			return isIPClip;
		}
		try {
			int uport = Integer.parseInt(strTemp[4]);
			// Ports must lie in 0 to 65535 inclusive. The sixth part, the second port, is checked
			// only when present.
			if (uport < 0 || uport > 65535) {
				return isIPClip;
			}
			if (strTemp.length == 6){
				int tport = Integer.parseInt(strTemp[5]);
				if (tport < 0 || tport > 65535) {
					return isIPClip;
				}
			}
		}catch (NumberFormatException e) {
			return isIPClip;
		}

		isIPClip = true;
		return isIPClip;
	}
}
