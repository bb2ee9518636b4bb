/*
 * Shows the conference room list, lets the user filter it by name and join a room. While the main
 * activity reports itself shown, the fragment asks the conference client for the list, then asks
 * again every 5 seconds through message 114. Each list reply arrives in OnConfevent, is merged
 * into mListRoomDatas by updateRoomDatas, filtered with the saved search text, and handed to the
 * adapter as a new list. Joining runs joinRoom, then an optional password dialog, then
 * joinMeetingRoom and the client's joinRoom. The join result comes back through OnConfevent as
 * handler messages, and a result of 0 or -5469 opens the menu activity once. mLockerDatas guards
 * the room list and mLockerAdapter guards the adapter.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.include.protobuffer.RoomAttr;
import com.base.include.wherror;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHLog;
import com.base.util.ResValueHelper;
import com.zalsabex.wanghuimeeting.MainActivity;
import com.zalsabex.wanghuimeeting.MenuActivity;
import com.zalsabex.wanghuimeeting.adapter.MeetingRoomAdapter;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 展示房间列表界面
 */
public class RoomListFragment extends BaseFragment implements IConfManagerListener {

	private MeetingRoomApplication mApp = null; //Application
	
	private EditText mET_SearchRoom = null; //房间查询框
	private ListView mListViewRoomAttr = null; //ListView
	private RelativeLayout mRl_RoominProgress = null; //加入房间时进度条
	private MeetingRoomAdapter mMeetRoomAdapter = null; //适配器
	private LinkedList<RoomAttr> mListRoomDatas = new LinkedList<RoomAttr>(); //房间列表数据

	private ReentrantLock mLockerDatas = new ReentrantLock(); //mListRoomDatas 同步锁
	private ReentrantLock mLockerAdapter = new ReentrantLock(); //适配器的同步锁
	
	/**
	 * Only incremented inside the polling log line, so it counts polls since the fragment was
	 * created.
	 */
	private int mCount = 0;     //定时器执行次数
	/**
	 * Stays -1 until joinRoom finds a matching room; joinMeetingRoom does nothing while it is -1.
	 */
	private int mRoomId=-1;     //加入房间时的房间id
	private boolean mbSearch=false;           //是否已经过滤
	/**
	 * Kept so that searchRoom() can apply the same filter again after every list update.
	 */
	private Editable mSearchText = null; //输入框输入的内容

	private AlertDialog mCustomDialog = null;  //自定义等待入会弹窗
    /**
     * Set on the first successful join result, so later results of 0 or -5469 do not start the
     * menu activity a second time.
     */
    private boolean mIsAlreadySucc=false;       //是否入会成功
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (MeetingRoomApplication) getActivity().getApplication();
		if (null != mApp.getConfClient()) {
			// Registered here and removed in onDestroy and startMenuActivity; if no client exists
			// at this point, the fragment receives no conference events.
			mApp.getConfClient().setConfManagerListenter(this);
		}
	
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onDestroy() {
		if (null != mApp.getConfClient()) {
			mApp.getConfClient().removeConfManagerListenter(this);
		}
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		// Assumes initView has already assigned the progress overlay.
		mRl_RoominProgress.setVisibility(View.INVISIBLE);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		// Each OnTimerGetRoomList call queues another 114 after 5000 ms. Removing any pending 114
		// first keeps a single polling chain, instead of adding one chain per resume.
		mHandler.removeMessages(114);
		OnTimerGetRoomList();
		super.onResume();
	}

	@Override
	public void initData() {
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View layoutView = inflater.inflate(R.layout.fragment_roomlist, null);

		//ListView Adapter
		initialListviewAdapter(layoutView);

		//进度条与房间查询框
		mRl_RoominProgress = (RelativeLayout) layoutView.findViewById(R.id.rl_inroomprogress);
		
		mET_SearchRoom =(EditText) layoutView.findViewById(R.id.et_searchroom);
		TextView textView = (TextView) layoutView.findViewById(R.id.tv_entering);
		switch (0) {
	    case 3003:
	    	textView.setText(getString(com.R.string.xml_frag_roomlist_loading_xietongjiaoyu));
	    	break;
		default:
			break;
		}

        if (null != getResources()) {
            Drawable searchDrawable = getResources()
                    .getDrawable(R.drawable.ic_search);
            // The icon is drawn 80x80 px at the left. The 2000x2 px bottom drawable draws a thin
            // line under the field.
            searchDrawable.setBounds(0, 0, 80, 80);
            Drawable etDrawableLine = getResources()
                    .getDrawable(R.drawable.edittext_line);
            etDrawableLine.setBounds(0, 0, 2000, 2);
            mET_SearchRoom.setCompoundDrawables(searchDrawable,null,null,etDrawableLine);
        }



		// mListViewRoomAttr was assigned inside initialListviewAdapter, so that call has to come
		// before this line.
		mListViewRoomAttr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The room id comes from the row's ViewHolder and not from position, so a click
				// still picks the right room when the filtered list differs from mListRoomDatas.
				MeetingRoomAdapter.ViewHolder viewHolder = (MeetingRoomAdapter.ViewHolder) view.getTag();
				joinRoom(viewHolder.roomID);	
			}
		});

		mET_SearchRoom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit filters the list again and replaces the adapter data.
				if (null != s) { //输入框内容
					searchRoom(s);
				}
			}
		});

		return layoutView;
	}

	/**
	 * 初始化ListView的Adapter
	 * @param layoutView
	 */
	private void initialListviewAdapter(View layoutView) {
		
		try{
			mLockerAdapter.lock();
			
			mListViewRoomAttr = (ListView) layoutView.findViewById(R.id.assembledroom_item);

			if (null != mListViewRoomAttr) {
				// The adapter is created only once and reused whenever the view is inflated again,
				// so it keeps its data.
				if (null == mMeetRoomAdapter) {
					mMeetRoomAdapter = new MeetingRoomAdapter<RoomAttr>(getActivity());
				}
				mListViewRoomAttr.setAdapter(mMeetRoomAdapter);
			}
		} finally {
			mLockerAdapter.unlock();
		}
	}

	/**
	 * 设置ListView的Adapter数据源
	 * @param datas
	 */
	private void setAdapterDatas(LinkedList<RoomAttr> datas) {
		
		// The data change and the refresh are both posted to mHandler, so they run on mHandler's
		// thread and not on the caller's thread, such as the OnConfevent path.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try{
					mLockerAdapter.lock();
					
					if (null != mMeetRoomAdapter) {
						mMeetRoomAdapter.setDatas(datas, true);
					}
					
				} finally{
					mLockerAdapter.unlock();
				}
			}
		});
		// This message is queued on the same handler after the posted Runnable, so
		// notifyDataSetChanged runs after setDatas.
		mHandler.sendEmptyMessage(131);
	}
	
	/**
	 *根据房间id得到对应房间名，加入房间
	 *@param roomID  房间id
	 */
	public void joinRoom(int roomID) {
		long time = System.currentTimeMillis();
		
		try{
			mLockerDatas.lock();
			
			for (int i = 0; i < mListRoomDatas.size(); i++) {
				RoomAttr attr = mListRoomDatas.get(i);
				if (attr.getRoomId() == roomID) {
					String roomPwd = attr.getRoomPwd(); //取得房间密码
					// End time is in seconds and current time in milliseconds. Example: end 1000 s
					// becomes 1,000,000 ms, and a click at 1,000,001 ms shows the not-exist toast.
					// The cast to long comes before the multiply so that it cannot overflow int.
					long lEndTime = ((long) attr.getRoomEndTime()) * 1000; 
					
					if (time > lEndTime) {
						toastText(ResValueHelper.geRoomNotExistName());
						return;
					}
					// A password of "0" joins straight away with an empty password; any other
					// value opens the password dialog. mRoomId is set on both paths so the
					// dialog's commit can use it. If no room matches roomID, nothing happens.
					if (roomPwd.equals("0")) {
						mRoomId = roomID;
						joinMeetingRoom("");
					} else {
						mRoomId = roomID;
						ShowCustomDialog();
					}
					break;
				}
			}
		} finally{
			mLockerDatas.unlock();
		}
	}
	
	/**
	 * 调用SDK的加入房间接口
	 * @param pwd
	 * @return
	 */
	public boolean joinMeetingRoom(String pwd) {
		boolean flag = false;
		// Returns true once a room was chosen, even when the client is null and no join request is
		// sent.
		if (-1 != mRoomId) {
			mRl_RoominProgress.bringToFront();
			mRl_RoominProgress.setVisibility(View.VISIBLE);
			if (null != mApp.getConfClient()) {
				mApp.getConfClient().joinRoom(mRoomId, pwd); // 加入房间
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 弹出自定义等待入会弹窗
	 */
	public void ShowApplicationEntryDialog(){

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);   //自定义弹出窗

		// One instance is kept in mCustomDialog so that message 39 can dismiss it when the join
		// result arrives.
		if (mCustomDialog == null) {
			mCustomDialog = new AlertDialog.Builder(getActivity()).create();
		}
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.setView(layout);
		mCustomDialog.show();

		Window window = mCustomDialog.getWindow();
		WindowManager.LayoutParams LP = window.getAttributes();

		window.setGravity(Gravity.CENTER);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

		// Example: a 1080x1920 display gives a 972x576 dialog.
		LP.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的90%
		LP.height = (int) (d.getHeight() * 0.3); // 高度为屏幕的30%

		window.setAttributes(LP);
		window.setContentView(R.layout.dialog_editpassword);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
		tv_title.setText(ResValueHelper.getWait4AthName());
		LinearLayout ll_password = (LinearLayout) window.findViewById(R.id.ll_password);
		// Here the dialog hides its password row and commit button and shows only the message and
		// the cancel button.
		ll_password.setVisibility(View.GONE);

		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		tv_message.setTextSize(14);
		tv_message.setPadding(10, 10, 10, 10);
		tv_message.setText(ResValueHelper.getRoomLockedName());

		Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
        btn_dialogcommit.setVisibility(View.GONE);
		Button btn_dialogcancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);
		btn_dialogcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel stops waiting on the client, and message 4 hides the join progress
				// overlay.
				mCustomDialog.dismiss();
				mApp.getConfClient().cancelWaiting();
				mHandler.sendEmptyMessage(4);
			}
		});
	}
	
	/**
	 * 拿房间列表定时器
	 */
	private void OnTimerGetRoomList(){
		// If the flag is false, no new 114 is queued and polling stops until the next onResume.
		if (getActivityShowFlag()){
			if (null != mApp.getConfClient()) {
				mApp.getConfClient().getRoomattrList(); // 获取房间列表
			}
			WHLog.e("roomlistfragement", "OnTimerGetRoomList: " + mCount++ + ",time=" + System.currentTimeMillis());

			mHandler.sendEmptyMessageDelayed(114, 5000L);
		}
	}
	
	//自定义输入房间密码弹窗
	public void ShowCustomDialog() {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);

		// A new local dialog is built on each call, unlike the shared one used for waiting.
		final AlertDialog customDialog = new AlertDialog.Builder(getActivity()).create();
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setView(layout);
		customDialog.show();

		Window window = customDialog.getWindow();
		WindowManager.LayoutParams LP = window.getAttributes();

		window.setGravity(Gravity.CENTER);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

		LP.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的90%
		LP.height = (int) (d.getHeight() * 0.3); // 高度为屏幕的30%

		window.setAttributes(LP);
		window.setContentView(R.layout.dialog_editpassword);
		//dialog的输入框
		final EditText et_roompassword = (EditText) customDialog.findViewById(R.id.et_roompassword);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
		tv_title.setText(getString(com.R.string.frag_room_list_pwd_box));
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		TextView tv_desc = (TextView) window.findViewById(R.id.tv_title);
		tv_message.setVisibility(View.GONE);

		Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
		Button btn_dialogcancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);

		switch (0) {

        case 3003:
        	tv_desc.setText(getString(com.R.string.xml_dialog_editpwd_input_xietongjiaoyu));
        	break;
		default:
			tv_desc.setText(getString(com.R.string.xml_dialog_editpwd_input));
		}
		//commit键
		btn_dialogcommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = et_roompassword.getText().toString();
				// An empty password shows a toast and leaves the dialog open. Otherwise the dialog
				// closes and the join uses the mRoomId set by joinRoom.
				if (0 == pwd.length()) {
					toastText(ResValueHelper.getWrongRoomPwdName());
				} else {
					customDialog.cancel();
					joinMeetingRoom(pwd);
				}
			}
		});
		//cancle键
		btn_dialogcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});
	}

	public void startMenuActivity() {

		Intent intent = obtainIntent(2,
				MenuActivity.class);
		// Stops this fragment from handling conference events once the meeting menu takes over.
		mApp.getConfClient().removeConfManagerListenter(this);
		startActivity(intent);
	}
	
	/**
	 * All view and toast work arrives here as message codes. Any exception is printed so that one
	 * bad message does not escape handleMessage.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				
				switch (msg.what) {
				case 131:
					try{
						mLockerAdapter.lock();

						if (null != mMeetRoomAdapter) {
							//这是ListView 刷新Adapter数据的方法
							mMeetRoomAdapter.notifyDataSetChanged();
						}
					} finally {
						mLockerAdapter.unlock();
					}
					break;
				case 114: {
					OnTimerGetRoomList();
				}
					break;
				case 4:
					mRl_RoominProgress.setVisibility(View.INVISIBLE);
					break;
				case 35:     //正在排队
                    ShowApplicationEntryDialog();
					break;
				case 39: {

					// The waiting dialog is dismissed whatever the result is.
					if(null!=mCustomDialog){
						mCustomDialog.dismiss();
					}
					// For any other result the progress overlay is hidden, and the error text is
					// toasted unless the code is -5472.
					if(0 !=msg.arg1 && -5469 !=msg.arg1) {
						if(-5472!=msg.arg1||-5469!=msg.arg1){
						mRl_RoominProgress.setVisibility(View.INVISIBLE);
						}
						if(0!=msg.arg1&&-5472!=msg.arg1&&-5469!=msg.arg1){
						toastText(wherror.getErroDes(msg.arg1));
						}
					}else{
						//进入会议密码框的时候，有时返回错误码= -5469
					    if(!mIsAlreadySucc){
					        mIsAlreadySucc = true;
                            startMenuActivity();
                        }
                    }
				}
					break;
				case 132:{
					toastText(wherror.getErroDes(msg.arg1));
				}
				break;
				default:
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/*
	 * confEventListener
	 */
	@Override
	public int OnConfevent(int nEventID, int nDataSize, byte[] pData) {
		
		try{
			
			switch(nEventID){
			case 45505: { //房间列表回调

				// Payload layout: a short result, a length, then that many RoomAttr records. A
				// nonzero result is widened with shortToInt and toasted through message 132.
				MSProtoBuffer os = new MSProtoBuffer(pData, nDataSize, true);

				short sResult = os.readShort();
				int listSize = os.readLength();
				if (0 == sResult) {
					LinkedList<RoomAttr> lstNew = new LinkedList<RoomAttr>();

					for (int iloop = 0; iloop < listSize; iloop++) {
						RoomAttr roomAttr = new RoomAttr();
						os.readClass(roomAttr);
						lstNew.add(roomAttr);
					}
					
					updateRoomDatas(lstNew);
				} else {
					int nError = DataTypeConvert.shortToInt(sResult);
					sendErrorMessage(nError);
				}
			}
				break;
			case 45200: { //进入房间回调

				MSProtoBuffer os = new MSProtoBuffer(pData, nDataSize, true);

				// The payload holds a short result and a long id; a result whose id differs from
				// the client's id is ignored.
				short result = os.readShort();
				long lid = os.readLong();
				if (null != mApp.getConfClient()
						&& lid == mApp.getConfClient().getID()) {

					switch (result) {
					// -5472 shows the waiting dialog. -5470, -5469 and 0 always post message 39.
					// Other results are posted only while the main activity is shown.
					case -5472: { //排队情况下
                        mHandler.sendEmptyMessage(35);
					}
						break;
					case -5470: {
                        Message msg = new Message();
                        msg.arg1 = -5470;
                        msg.what = 39;
                        mHandler.sendMessage(msg);
					}
						break;
					case -5469:
					case 0: {
                        Message msg = new Message();
                        msg.arg1 = result;
                        msg.what = 39;
                        mHandler.sendMessage(msg);
					}
						break;

					default: {
						if (getActivityShowFlag()) {
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 39;
							mHandler.sendMessage(msg);
						}
					}
						break;
					}
				}

			}
				break;
			case 45278:

				MSProtoBuffer os = new MSProtoBuffer(pData, nDataSize, true);

				os.readShort();
				os.readInt();

				os.readLong();

				os.readLong();

				break;
			case 45002: {

				MSProtoBuffer msProtoBuffer = new MSProtoBuffer(pData,
						nDataSize, true);

				// Layout: an int error code, then two shorts. An error is reported only when the
				// connection type is 0.
				int nErrCode = msProtoBuffer.readInt();
				short connType = msProtoBuffer.readShort();
				int reserver = msProtoBuffer.readShort();
				if (connType == 0) {
					sendErrorMessage(nErrCode);
				}
			}
				break;
			case 45003:
				break;

			default:
				break;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns 0 for every event, including those that threw while being parsed.
		return 0;
	}

	/**
	 * 根据输入框的内容过滤房间列表
	 */
	private void searchRoom() {
		
		LinkedList<RoomAttr> arrAttr = null;
		
		try {
			mLockerDatas.lock();
			
			Editable text = mSearchText;

			arrAttr = _searchRoom(text);

		} finally {
			mLockerDatas.unlock();
		}
		
		//设置给ListView适配器数据源
		if (null != arrAttr) {
			setAdapterDatas(arrAttr);
		}
		
	}

	/**
	 *根据输入框的内容过滤房间列表
	 * @param text 输入内容
	 */
	private void searchRoom(Editable text) {
		
		LinkedList<RoomAttr> arrAttr = null;
		
		try {
			mLockerDatas.lock();
			
			// Saved under the data lock, so updates and edits always filter with the latest text.
			mSearchText = text;
			
			arrAttr = _searchRoom(text);
			
		} finally {
			mLockerDatas.unlock();
		}

		if (null != arrAttr) {
			setAdapterDatas(arrAttr);
		}
	}

    // 内部调用,需加锁
    private LinkedList<RoomAttr> _searchRoom(Editable pass) {
        // Matches are copied with the RoomAttr copy constructor, but an empty or null text puts
        // the original objects in the list. The match is a case-sensitive substring test: for
        // rooms "Alpha" and "Beta", the text "ta" keeps only "Beta".
        LinkedList<RoomAttr> arrAttr= new LinkedList<RoomAttr>();

		if (null != pass && 0 != pass.length()) {
			for (int i = 0; i < mListRoomDatas.size(); i++) {
				RoomAttr roomAttr = mListRoomDatas.get(i);
				if (roomAttr.getURoomName().contains(pass)) {
					arrAttr.add(new RoomAttr(roomAttr));
				}
			}
		} else { // 清空查找房间名方法
			arrAttr.addAll(mListRoomDatas);
		}
		return arrAttr;
	}

	/**
	 *更新房间列表
	 * @param datas 获取的房间数据
	 */
	private void updateRoomDatas(LinkedList<RoomAttr> datas) {
		
		try {
			mLockerDatas.lock();

			LinkedList<Integer> lstRmv = new LinkedList<Integer>();
			LinkedList<RoomAttr> lstAdd = new LinkedList<RoomAttr>();

			for (int i = 0; i < mListRoomDatas.size(); i++) {
				RoomAttr lstAttr = mListRoomDatas.get(i);
				boolean bfind = false;
				for (int j = 0; j < datas.size(); j++) {
					if (datas.get(j).getRoomId() == lstAttr.getRoomId()) {
						mListRoomDatas.set(i, datas.get(j));
						bfind = true;
						break;
					}
				}
				if (!bfind) {
					lstRmv.add(lstAttr.getRoomId());
				}
			}
			
			for (int iRmv = 0; iRmv < lstRmv.size(); iRmv++) {
				for (int iCurRmv = 0; iCurRmv < mListRoomDatas.size(); iCurRmv++) {
					if (mListRoomDatas.get(iCurRmv).getRoomId() == lstRmv.get(iRmv)) {
						mListRoomDatas.remove(iCurRmv);
					}
				}
			}
			
			for (int m = 0; m < datas.size(); m++) {
				boolean bAdd = true;
				for (int n = 0; n < mListRoomDatas.size(); n++) {
					if (mListRoomDatas.get(n).getRoomId() == datas.get(m).getRoomId()) {
						bAdd = false;
						break;
					}
				}
				
				if (bAdd) {
					lstAdd.add(datas.get(m));
				}
			}

			// An empty list takes new rooms in server order. Otherwise each addFirst puts the next
			// room in front, so new rooms [D4,E5] end up as E5,D4 before the existing ones.
			if(0==mListRoomDatas.size()) {
				for (int iAdd = 0; iAdd < lstAdd.size(); iAdd++) {
					mListRoomDatas.add(lstAdd.get(iAdd));
				}
			}else {
				// 新增的房间插到列表前面
				for (int iAdd = 0; iAdd < lstAdd.size(); iAdd++) {
					mListRoomDatas.addFirst(lstAdd.get(iAdd));
				}
			}
			
		} finally{
			mLockerDatas.unlock();
		}
		
		// Runs after the unlock; searchRoom takes the lock again and pushes the filtered copy to
		// the adapter.
		searchRoom();
	}

	/**
	 * 在handler中Toast出错误信息，避免在子线程中Toast造成的错误
	 */
	private void sendErrorMessage(int errCode){
		Message msg=new Message();
		msg.what=132;
		msg.arg1=errCode;
		mHandler.sendMessage(msg);
	}
	
	/**
	 *在MainActivity中toast 错误信息
	 * @param text 错误信息
	 */
	private void toastText(String text) {
		// If the activity registered under 4 is absent, the message is dropped without a toast.
		MainActivity mainActivity = (MainActivity) mApp.getActivity(4);
		if(null != mainActivity) {
			mainActivity.toastText(text);
		}
	}
	
	private void setActivityShowFlag(boolean b) {
		MainActivity mainActivity = (MainActivity) mApp.getActivity(4);
		if(null != mainActivity) {
			mainActivity.setActivityShowFlag(b);
		}
	}
	
	private void setAppExitFlag(boolean b) {
		MainActivity mainActivity = (MainActivity) mApp.getActivity(4);
		if(null != mainActivity) {
			mainActivity.setAppExitFlag(b);
		}
	}
	
	/**
	 * Returns false when that activity is absent, which stops polling and drops the default join
	 * results.
	 */
	private boolean getActivityShowFlag() {
		MainActivity mainActivity = (MainActivity) mApp.getActivity(4);
		if(null != mainActivity) {
			return mainActivity.getActivityShowFlag();
		} else {
			return false;
		}
	}
}
