/*
 * Serializable record of an id, a nickname and a byte index, with public fields and no checks;
 * index can hold only -128 to 127.
 */
package com.zalsabex.wanghuimeeting.model;

import java.io.Serializable;

public class BrowseInfoModel implements Serializable {

	public long id;
	public String nickName;
	public byte index;
}
