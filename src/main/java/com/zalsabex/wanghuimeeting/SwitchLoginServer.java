/*
 * Lets the user enter or pick a login server address with UDP and TCP ports. initData fills the
 * fields from the application's selected server, if one is marked selected. Tapping the right-hand
 * icon of the IP field opens a popup of the saved servers, and choosing one fills all three
 * fields. Commit validates the input, stores and selects the server through mApp, then closes.
 * onResume closes the screen whenever ClipCheckUtil.checkClip returns true.
 */
package com.zalsabex.wanghuimeeting;

import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.base.msfoundation.WHGlobalFunc;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication.ServerInfo;
import com.zalsabex.wanghuimeeting.utils.ClipCheckUtil;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

public class SwitchLoginServer extends BaseActivity{

	private EditText mEt_ChangeIp;
	private EditText mEt_ChangeUdpPort;
	private EditText mEt_ChangeTcpport;
	/**
	 * Popup labels shaped "ip : uport : tport", built from mApp.getSeverInfos and rebuilt only
	 * when the two lists differ in size.
	 */
	private ArrayList <String> mArrServerInfo = new ArrayList <String>();
	/**
	 * The popup and adapter are created lazily and nulled in onStop, so the next show after
	 * returning builds them again.
	 */
	private ListPopupWindow mListPopWindow;
	private ListAdapter mListAdapter;
	public SwitchLoginServer() {
		super(11, "SwitchLoginServer", R.layout.activity_switchloginserver);
	}
	
	
	@Override
	public void readyForView() {
		super.readyForView();
		
		mHandler = null;
		mbNeedCheckPer = false;
	}

	@Override
	protected void initView() {
		
		TextView tv_ip = (TextView)findViewById(R.id.tv_ip);
		TextView tv_udp = (TextView)findViewById(R.id.tv_udp);
		TextView tv_tcp = (TextView)findViewById(R.id.tv_tcp);
		Button btn_BacktoLogin = (Button)findViewById(R.id.btn_backtologin);
		
		
		//设置粗体
		tv_ip.getPaint().setFakeBoldText(true);
		tv_udp.getPaint().setFakeBoldText(true);
		tv_tcp.getPaint().setFakeBoldText(true);
		
		mEt_ChangeIp = (EditText)findViewById(R.id.et_changeip);
		mEt_ChangeUdpPort = (EditText)findViewById(R.id.et_changeudpport);
		mEt_ChangeTcpport = (EditText)findViewById(R.id.et_changetcpport);
		Button btn_commitip = (Button)findViewById(R.id.btn_ipcommit);
		
		btn_BacktoLogin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		mEt_ChangeIp.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				//需要设置edittext的右侧图片drawableRight跟这个有关
				Drawable drawable = mEt_ChangeIp.getCompoundDrawables()[2];
				if(event.getAction() == MotionEvent.ACTION_UP && 
						event.getX() > mEt_ChangeIp.getWidth() - mEt_ChangeIp.getPaddingRight() - drawable.getIntrinsicWidth()){
					showListPopupWindow();
					if((mApp.getSeverInfos() != null) && (mApp.getSeverInfos().size() > 0)){
						mEt_ChangeIp.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_list_invisiable), getResources().getDrawable(R.drawable.edittext_line));
					}
				}
				
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
	
		//确认IP的点击事件
		btn_commitip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//将文本里面的信息取出并保存为选中的服务器
				String editIp = mEt_ChangeIp.getText().toString().trim();
				String editTcp = mEt_ChangeTcpport.getText().toString().trim();
				String editUdp = mEt_ChangeUdpPort.getText().toString().trim();

				// Checks run in order: IP empty, IP not matching WEB_URL, TCP empty, UDP empty,
				// then port ranges. Only the first failure is shown.
				if(editIp.length() == 0){
					Toast.makeText(SwitchLoginServer.this,getString(com.R.string.switchloginserver_input_ip), Toast.LENGTH_SHORT).show();
				}else if(!Patterns.WEB_URL.matcher(editIp).matches()){
					Toast.makeText(SwitchLoginServer.this,getString(com.R.string.switchloginserver_ip_format_error), Toast.LENGTH_SHORT).show();
				}else if(editTcp.length() == 0){
					Toast.makeText(SwitchLoginServer.this, getString(com.R.string.switchloginserver_input_tcp_port), Toast.LENGTH_SHORT).show();
				}else if(editUdp.length() == 0){
					Toast.makeText(SwitchLoginServer.this,getString(com.R.string.switchloginserver_input_udp_port), Toast.LENGTH_SHORT).show();
				}else {
					int uPort = Integer.parseInt(editUdp);
					int tPort = Integer.parseInt(editTcp);
					
					// The range is inclusive, so 0 and 65535 are both accepted.
					if(tPort < 0 || tPort > 65535){
						Toast.makeText(SwitchLoginServer.this,getString(com.R.string.switchloginserver_tcp_port_invalid), Toast.LENGTH_SHORT).show();
					}else if(uPort < 0 || uPort > 65535){
						Toast.makeText(SwitchLoginServer.this,getString(com.R.string.switchloginserver_udp_port_invalid), Toast.LENGTH_SHORT).show();
					}else {
						// The server is stored and then marked as selected using the same values.
						mApp.addServerInfo(0, editIp,uPort, tPort);
						mApp.setSelectedServer(editIp, uPort, tPort);
						finish();
					}
				}
			}
		});
		
	}

	@Override
	protected void initData(){
		loadServerInfo();
	}

	@Override
	protected void onStop() {
		mListPopWindow = null;
		mListAdapter = null;
		super.onStop();
	}
	
	/**
	 * 获取服务器信息，如果已经选择，就直接显示在editText上
	 */
    private void loadServerInfo(){
    	//使用之前检查mApp是否为null
    	if(mApp == null){
    		return;
    	}
    	
		ServerInfo sInfo = mApp.getSelectedSeverInfo();
		// The fields stay as they are unless a selected server exists and its isSelected flag is
		// set.
		if((sInfo == null)  || (!sInfo.isSelected)){
			return;
		}
		mEt_ChangeIp.setText(sInfo.ip);
		mEt_ChangeUdpPort.setText(WHGlobalFunc.intToStr(sInfo.uport));
		mEt_ChangeTcpport.setText(WHGlobalFunc.intToStr(sInfo.tport));
    }
    
    /**
     * 显示下拉列表
     */
    private void showListPopupWindow(){
    	try{
    		if(mApp == null){
        		return;
        	}
        	//判断是否有地址没有可以供显示的
        	ArrayList<ServerInfo> arrServerInfo = mApp.getSeverInfos();
        	if(null == arrServerInfo){
        		return;
        	}
        	
        	// A same-size list with changed contents keeps the old labels.
        	if(mArrServerInfo.size() != arrServerInfo.size()){
        		mArrServerInfo.clear();

        		for(int ii=0; ii<arrServerInfo.size(); ii++){
        			
        			ServerInfo getInfo = arrServerInfo.get(ii);
        			if(getInfo == null){
        				continue;
        			}
        			
        			String strInfo  = getInfo.ip + " : " + getInfo.uport + " : "+ getInfo.tport;
        			mArrServerInfo.add(strInfo);
        		}
        	}
        	
        	int count = arrServerInfo.size();
    		// With no saved servers, the popup state is dropped and nothing is shown.
    		if(count <= 0){
    			mListAdapter = null;
    			mListPopWindow = null;
    			return;
    		}
    		
    		// Built only once per popup instance, and the adapter is backed by mArrServerInfo
    		// itself.
    		if(mListPopWindow == null){
    			mListPopWindow = new ListPopupWindow(this);
    			if(mListAdapter == null){
    				mListAdapter =	new ArrayAdapter<String>(SwitchLoginServer.this, R.layout.listpopupwindowitem, mArrServerInfo);
    			}

    			mListPopWindow.setAdapter(mListAdapter);
    			mListPopWindow.setAnchorView(mEt_ChangeIp);
    			mListPopWindow.setModal(true);
    			
    			mListPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					// The position is looked up in the application's server list, not in the
    					// label list.
    					ArrayList<ServerInfo> arrServerInfo = mApp.getSeverInfos();
    					if(arrServerInfo != null){
    						ServerInfo sinfo = arrServerInfo.get(position);
    						if(sinfo != null){
    							mEt_ChangeIp.setText(sinfo.ip);
    							mEt_ChangeUdpPort.setText(WHGlobalFunc.intToStr(sinfo.uport));
    							mEt_ChangeTcpport.setText(WHGlobalFunc.intToStr(sinfo.tport));
    						}
    					}

    					mListPopWindow.dismiss();
    				}
    			});
    			
    			mListPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
    				@Override
    				public void onDismiss() {
    					// Puts back the ic_list_more icon that the touch handler swapped out when
    					// opening the list.
    					mEt_ChangeIp.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_list_more), getResources().getDrawable(R.drawable.edittext_line));
    					
    				}
    			});
    		}
    		mListPopWindow.show();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A true result from checkClip closes this screen each time it resumes.
		if(ClipCheckUtil.checkClip(this)){
			finish();
		}
	}
    
}
