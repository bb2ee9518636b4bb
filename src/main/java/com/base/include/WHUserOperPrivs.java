/*
 * Defines five permission levels as consecutive ints from 0 to 4 and turns a level into a display
 * name. The two admin-related names come from ResValueHelper and the rest from string resources.
 */
package com.base.include;

import com.R;
import com.base.util.ResValue;
import com.base.util.ResValueHelper;

public class WHUserOperPrivs {

	public static final int useroperprivs_Admin				= 0;
	public static final int useroperprivs_Speaker			= 1;
	public static final int useroperprivs_Admin_Speaker		= 2;
	public static final int useroperprivs_NoLimited			= 3;
	public static final int useroperprivs_Forbidden			= 4;
	
	/**
	 * Returns null, not an empty string, for any value outside 0 to 4, such as -1 or 5.
	 */
	public static String getPrivsName(int iPrivs) {
		String privsName = null;
		switch (iPrivs) {
		case useroperprivs_Admin:
			privsName = ResValueHelper.getLevelAdminName();
			break;
		case useroperprivs_Speaker:
			privsName = ResValue.getString(R.string.privs_level_speaker);
			break;
		case useroperprivs_Admin_Speaker:
			privsName = ResValueHelper.getLevelAdminSpeakerName();
			break;
		case useroperprivs_NoLimited:
			privsName = ResValue.getString(R.string.privs_level_no_limited);
			break;
		case useroperprivs_Forbidden:
			privsName = ResValue.getString(R.string.privs_level_forbidden);
			break;
		}
		return privsName;
	}

	public WHUserOperPrivs() {
		
	}
}
