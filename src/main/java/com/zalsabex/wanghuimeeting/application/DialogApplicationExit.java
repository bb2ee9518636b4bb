/*
 * Shows a modal exit dialog with a countdown and drives that countdown through the caller's
 * Handler using message code 3. applictionExit must run first: it stores the reason, the start
 * count and the handler, and builds the dialog. showTextView writes the reason and the current
 * count into the dialog, then lowers the count. sendMessageExit posts the next message 3, and the
 * confirm button posts one at once.
 */
package com.zalsabex.wanghuimeeting.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.ResValue;
import com.wh2007.whmeeting.R;

public class DialogApplicationExit {
	private AlertDialog mDialog = null;
	private TextView mTextView = null;
	
	private MeetingRoomApplication mApp = null;
	// 退出时的延时时间
	private int miTimerExit = 5;
	
	private Handler mHandler = null;
	private String mExitReason;
	
	public void applictionExit(
			int iTimer, 
			Context context, 
			MeetingRoomApplication app, 
			String exitReason,
			Handler handler){
		mExitReason = exitReason;
		// 记录applicatin
		mApp = app;
		
		// 记录延时时间
		miTimerExit = iTimer;
		
		// 记录Handler
		mHandler = handler;
		
		// The dialog is built only on the first call; later calls only replace the reason, count
		// and handler.
		if(null == mDialog){
			// 创建一个layout对象，它加载了dialog_editpassword.xml文件样式
			LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_editpassword, null);
	
			// 创建一个对话框
			mDialog = new AlertDialog.Builder(context).create();
			mDialog.setCanceledOnTouchOutside(false);  
			mDialog.setView(layout);
			mDialog.show();
			
			Window window = mDialog.getWindow();  
			window.setGravity(Gravity.CENTER);
			android.view.WindowManager.LayoutParams lP = window.getAttributes();
			
			// The context must be an Activity, or this cast fails.
			WindowManager m = ((Activity) context).getWindowManager();
			Display d = m.getDefaultDisplay();
			int width = d.getWidth();
			int height = d.getHeight();
			// The short side sets the width and the long side sets the height, so the size is the
			// same in both orientations: 1920x1080 and 1080x1920 both give 972 by 576.
			if(width > height){
				lP.width = (int)(height * 0.9);
				lP.height = (int)(width * 0.3);
			}else{
				lP.width = (int)(width * 0.9);
				lP.height = (int)(height * 0.3);
			}
			
			window.setAttributes(lP);
			window.setContentView(R.layout.dialog_editpassword);

			
			TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
			tv_title.setText(ResValue.getString(com.R.string.app_exit));
			
			LinearLayout ll_password = (LinearLayout) window.findViewById(R.id.ll_password);
			ll_password.setVisibility(View.GONE);
			
			if(null == mTextView){
				mTextView = (TextView) window.findViewById(R.id.tv_message);
				mTextView.setPadding(12, 12, 12, 12);
				mTextView.setTextSize(16.0f);	
			}


			// 设置确定按钮，隐藏取消按钮
			Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
			Button btn_cancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);
			btn_cancle.setVisibility(View.GONE);
			btn_dialogcommit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					mHandler.sendEmptyMessageDelayed(3, 0 /* delayMillis */);
				}

			});
		}
	}
	
	public int getTimerExit(){
		return miTimerExit;
	}
	
	public void showTextView(){
		// The resource text is joined onto the pattern, so it is parsed as format text as well.
		String msg = String.format("%s,%d" + ResValue.getString(com.R.string.app_exit_delay), mExitReason, miTimerExit);
		mTextView.setText(msg);
		// The count drops after it is shown, so the display reads iTimer, then iTimer-1, and so
		// on.
		miTimerExit--;
	}
	
	public void dimiss(){
		if(null != mDialog){
			mDialog.dismiss();
		}
	}
	
	public void sendMessageExit(long delay){
		// Messages keep going while the count is zero or more. With iTimer 5, they stop after six
		// showTextView calls.
		if(miTimerExit > -1){
			mHandler.sendEmptyMessageDelayed(3, delay);
		}
	}
}
