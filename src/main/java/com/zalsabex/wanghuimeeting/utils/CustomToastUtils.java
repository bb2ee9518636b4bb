/*
 * Builds short toasts whose text depends on a mode code and, when a target view is given, places a
 * custom toast layout next to that view. toastByMode picks the text, inflates the layout and sets
 * the text. Only then does it call setGravity, which measures the text view and turns the target's
 * screen position into offsets from the top-left corner. Nothing here calls show(); the Toast is
 * returned to the caller.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.R;
import com.base.util.ResValue;

public class CustomToastUtils {
	/**
	 * Direction codes, read only by setGravity. Any other value leaves both offsets at 0.
	 */
	public static final int DIRECT_TOP = 0;
	public static final int DIRECT_LEFT = 1;
	public static final int DIRECT_RIGHT = 2;
	public static final int DIRECT_BOTTOM = 3;

	/**
	 * Mode codes continue after the literal values 1 to 3 handled in toastByMode. Codes 6 and 7
	 * have no case there and fall to the default text.
	 */
	public static final int MODE_CAMERA_FRONT = 4;
	public static final int MODE_CAMERA_BACK = 5;
	public static final int MODE_LOCK_ROTATE = 6;
	public static final int MODE_UNLOCK_ROTATE = 7;
	public static final int MODE_BLUETOOTH = 8;
	public static final int MODE_HEADSET = 9;
	public static final int MODE_EARPHONE = 10;
	public static final int MODE_RELEASE = 11;

	private CustomToastUtils() { throw new UnsupportedOperationException("cannot be instantiated"); }

	public static Toast toastByMode(View v, int mode, int direct, Activity context){
		// The default text is the same resource used for mode 2.
		return toastByMode(v, mode, direct, context, ResValue.getString(R.string.act_menu_mode_unfair));
	}

	public static Toast toastByMode(View target, int mode, int direct, Activity context, String def_res){
		Toast toast = null;
		String str = null;
		switch (mode) {
			case 1:
				str = ResValue.getString(R.string.act_menu_mode_fair);
				break;
			case 2:
				str = ResValue.getString(R.string.act_menu_mode_unfair);
				break;
			case 3:
				str = ResValue.getString(R.string.act_menu_mode_share);
				break;
			case MODE_CAMERA_FRONT:
				str = ResValue.getString(R.string.custom_toast_util_camera_front);
				break;
			case MODE_CAMERA_BACK:
				str = ResValue.getString(R.string.custom_toast_util_camera_back);
				break;
			case MODE_BLUETOOTH:
				str = ResValue.getString(R.string.voiceutil_the_bluetooth_is_connected);
				break;
			case MODE_HEADSET:
				str = ResValue.getString(R.string.headsetplugreceive_the_headset_is_connected);
				break;
			case MODE_EARPHONE:
				str = ResValue.getString(R.string.voiceutil_earphone_mode);
				break;
			case MODE_RELEASE:
				str = ResValue.getString(R.string.voiceutil_horn_release);
				break;
			default:
				str = def_res;
				break;
		}
		// Null is returned when the chosen text is null, for example an unmatched mode passed with
		// a null def_res.
		if (str == null)
			return toast;

		if(target != null){
			// The layout comes from com.wh2007.whmeeting.R while the texts come from com.R. The
			// layout is inflated with no parent.
			View view = LayoutInflater.from(context).inflate(com.wh2007.whmeeting.R.layout.dialog_toast,null);
			TextView toastText = (TextView) view.findViewById(com.wh2007.whmeeting.R.id.tv_toast);
			toastText.setText(str);
			toast = new Toast(context.getApplicationContext());
			// This must follow setText: setGravity measures toastText, so the measured size
			// depends on the text already being set.
			setGravity(target,toast, toastText, direct, context);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
		}else {
			// Without a target, a plain system toast is used and no position is set.
			toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
		}

		return toast;
	}

	private static void setGravity(final View target,Toast toast, TextView textView, int  direct, Activity context){
		int[] location = new int[2];
		// These are the screen coordinates, in pixels, of the target's top-left corner. Every
		// offset below is built from them, with pading as a raw 10 px gap.
		target.getLocationOnScreen(location);

		int pading = 10;

		int width = 0;
		int height = 0;

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		// Unspecified specs let the text view report its natural size. Only the text view is
		// measured, not the whole inflated layout.
		textView.measure(w, h);
		height = textView.getMeasuredHeight();
		width = textView.getMeasuredWidth();

		int xOffset = 0;
		int yOffset = 0;
		switch (direct) {
			case DIRECT_TOP:
				// When the text is wider than the target, offset is half the overhang and x
				// centers the toast over the target. Example: target at x=100 with width 40 and
				// text width 100 gives offset 30 and x=70. If that overflows both the left edge
				// and the decor view's right edge, x falls back to the target's left edge.
				if(width>target.getWidth()){
					int offset = (width - target.getWidth()) / 2;
					if((location[0] - offset) < 0 && (context.getWindow().getDecorView().getWidth() - location[0] - target.getWidth() - offset) < 0){
						if(location[0] - offset >= 0)
							xOffset = location[0] + target.getWidth();
						else
							xOffset = location[0];
					}else{
						xOffset = location[0] - offset;
					}
				}else{
					// A narrower text is centered the same way: width 20 on that target gives 100
					// + 10 = 110.
					xOffset = location[0] + (target.getWidth() - width) / 2;
				}

				// y sits 10 px below the target's top edge.
				yOffset = location[1] + pading;
				break;
			case DIRECT_LEFT:
				if(height > target.getHeight()){
					// For taller text, offset is half the extra height and y = top - h - offset.
					// If that is negative and the decor-view test also fails, y falls back to top
					// - h.
					int offset = (height - target.getHeight()) / 2;
					if((location[1] - target.getHeight() - offset) < 0 && (context.getWindow().getDecorView().getHeight() - location[1] - offset) < 0){
						if(location[1] - target.getHeight() - offset >= 0)
							yOffset = location[1];
						else
							yOffset = location[1] - target.getHeight();
					}else{
						yOffset = location[1] - target.getHeight() - offset;
					}
				}else{
					// For text shorter than the target, y = top - (h - (h - height)/2). Example:
					// top 300, h 60 and height 20 give 300 - 40 = 260.
					yOffset = location[1] - (target.getHeight() - (target
							.getHeight() - height) / 2);
				}

				// The toast starts 10 px past the target's right edge.
				xOffset = location[0] + target.getWidth() + pading;
				break;
			case DIRECT_RIGHT:
				if(height > target.getHeight()){
					int offset = (height - target.getHeight()) / 2;
					if((location[1] - target.getHeight() - offset) < 0 && (context.getWindow().getDecorView().getHeight() - location[1] - offset) < 0){
						if(location[1] - target.getHeight() - offset >= 0)
							yOffset = location[1];
						else
							yOffset = location[1] - target.getHeight();
					}else{
						yOffset = location[1] - target.getHeight() - offset;
					}
				}else{
					yOffset = location[1] - (target.getHeight() - (target
							.getHeight() - height) / 2);
				}

				// The toast's right edge ends 10 px before the target's left edge.
				xOffset = location[0] - width - pading;
				break;
			case DIRECT_BOTTOM:
				if(width>target.getWidth()){
					int offset = (width - target.getWidth()) / 2;
					// This uses the same centering as the top case, but the overflow tests also
					// count touching an edge (<= 0) as overflowing.
					if((location[0] - offset) <= 0 && (context.getWindow().getDecorView().getWidth() - location[0] - target.getWidth() - offset) <= 0){
						if(location[0] - offset > 0)
							xOffset = location[0] + target.getWidth();
						else
							xOffset = location[0];
					}else{
						xOffset = location[0] - offset;
					}
				}else{
					xOffset = location[0] + (target.getWidth() - width) / 2;
				}

				// y is the target's top minus its height minus 10 px.
				yOffset = location[1] - target.getHeight() - pading;
				break;
		}

		// START|TOP makes both offsets count from the top-left corner, matching the screen
		// coordinates used above.
		toast.setGravity(Gravity.START | Gravity.TOP, xOffset, yOffset);
	}
}
