/*
 * Turns a numeric result code into a localized message, logs it at error level and returns it.
 * getErroDes compares the code's low 16 bits against fixed values, each mapped to a string
 * resource, and builds a generic message for anything else.
 */
package com.zalsabex.wanghuimeeting.test;

import android.util.Log;

import com.base.msfoundation.DataTypeConvert;
import com.base.util.ResValue;
import com.base.util.ResValueHelper;
import com.wh2007.whmeeting.R;

public class StringTest {
	
	public static String getErroDes(int error){
		String erroStr;

		// The cast keeps only the low 16 bits, so an int of 60000 becomes -5536 and matches the
		// first case, just as -5536 itself does.
		switch ((short)error) {
		case -5536:
			erroStr = ResValue.getString(R.string.wherror_login_info_error);
			break;
		case -5494:
			erroStr = ResValue.getString(R.string.wherror_account_does_not_exist);
			break;
		case -5492:
			erroStr = ResValue.getString(R.string.wherror_reached_the_ceiling);
			break;
		case -5491:
			erroStr = ResValue.getString(R.string.wherror_the_server_is_full);
			break;
		case -5490:
			erroStr = ResValue.getString(R.string.wherror_busy_doing);
			break;
		case -5488:
			// This case takes its text from ResValueHelper instead of a string resource.
			erroStr = ResValueHelper.getWrongRoomPwdName();
			break;
		case -5486:
			erroStr = ResValue.getString(R.string.wherror_account_already_exists);
			break;
		case -5484:
			erroStr = ResValue.getString(R.string.wherror_data_error);
			break;
		case -5483:
			erroStr = ResValue.getString(R.string.wherror_timeout);
			break;
		case -5473:
			erroStr = ResValue.getString(R.string.wherror_waitting);
			break;
		case -5471:
			erroStr = ResValue.getString(R.string.wherror_canceled);
			break;
		case -5470:
			erroStr = ResValue.getString(R.string.wherror_rejected);
			break;
		case -5469:
			erroStr =ResValue.getString(R.string.wherror_authorized);
			break;
		case -5468:
			erroStr =ResValue.getString(R.string.wherror_no_per);
			break;
		case -5466:
			erroStr =ResValue.getString(R.string.wherror_staff_only);
			break;
		case -5465:
			erroStr =ResValue.getString(R.string.wherror_forbiden);
			break;
		case -5428:
			erroStr =ResValue.getString(R.string.wherror_room_deleted);
			break;
		// -4533 and -4522 map to the same message.
		case -4533:
			erroStr = ResValue.getString(R.string.wherror_connect_failed);
			break;
		case -4522:
			erroStr = ResValue.getString(R.string.wherror_connect_failed);
			break;
		case -4521:
			erroStr = ResValue.getString(R.string.wherror_no_per_to_do);
			break;
		case -4514:
			erroStr = ResValue.getString(R.string.wherror_thread_stopped);
			break;
		case 0:
			erroStr = ResValue.getString(R.string.wherror_success);
			break;
		default:
			// An unmatched code yields the generic error resource, then a colon, then the value
			// DataTypeConvert.shortToInt returns for the short code.
			erroStr = String.format(ResValue.getString(R.string.wherror_error) +":%d",DataTypeConvert.shortToInt((short)error));
			break;
		}
		// Every result is logged before being returned, including the success text for 0.
		Log.e("StringTest", erroStr);
		return erroStr;
	}
}
