/*
 * Runs the login screen of a conference client. The user signs in either with account and password
 * or with a numeric invitation code and nickname, and a join can also start by itself from a
 * specially formatted clipboard text. Saved credentials live in an encrypted file, and the mode,
 * code and nickname live in SPUtil settings; initData restores them, and saveLoginStates writes
 * them after the server accepts the connection. connectServer and connectServerByInviteCode tear
 * down any previous client, connect, and hide the login button. OnConfevent then decodes server
 * replies and posts outcomes to mHandler, which shows errors or dialogs or opens the next screen.
 * mIsPwdType decides how the two text fields and every click are read.
 */
package com.zalsabex.wanghuimeeting;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.include.WHProductInfo;
import com.base.include.wherror;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHLog;
import com.base.util.ResValueHelper;
import com.base.util.SPUtil;
import com.base.util.SdCardPathUtils;
import com.base.util.WHMd5;
import com.base.util.WHRijndael;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.broadcastreceive.ConnectionChangeReceive;
import com.zalsabex.wanghuimeeting.utils.TranslucentStatus;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		IConfManagerListener {
	/**
	 * 1 when auto-login is ticked, else 0; stored as the first field of the user info file and
	 * handed to the application in onPause together with mCheckState.
	 */
	private int mLoginState = 0;
	/**
	 * Account and password last captured from the fields; they are kept while invitation mode is
	 * shown so that switching back can restore them, and they are what connectServer sends.
	 */
	private String mUserName = "";
	private String mPassWord = "";
	// 房间号
	private int mRoomID = 0;
	/**
	 * Cleared to empty after a failed join in the non-270 path, so a later plain login does not
	 * reuse it.
	 */
	private String mRoomPassword = "";// 密码房的密码
	/**
	 * Seed whose MD5 string becomes mRandKey, the key of the user info file; changing it makes
	 * every previously saved file undecryptable.
	 */
	private String mStrRand = "wanghuimeeting";// 随机字段

	/**
	 * parseClipText sets this false only when the clip carries a non-empty password, which is then
	 * passed to joinRoom as given.
	 */
	private boolean mNeedRoomPwdMd5 = true;// 调用入会函数时，密码是否需要MD5加密的标记，缺省情况下为原始密码需要加密如果是密文需要重新赋值

	/**
	 * Keep-password and auto-login boxes; the auto-login click handler ticks keep-password too, so
	 * auto-login is never left on alone by that handler.
	 */
	private CheckBox mCb_keeppassword, mAutuLogin;
	private Button mBtn_Login,mBtn_ChangeServerIp;
	private EditText mEt_Account, mEt_Password;
	private ProgressBar mPb_LoginProgress;
	private ImageView mImg_Logon;
	private SdCardPathUtils mPathUtils;
	/**
	 * Key bytes for WHRijndael in saveUserInfo and getTxtFileInfo; both depend on readyForView
	 * having set it first.
	 */
	private byte[] mRandKey;
	private RelativeLayout mRl_Button;
	private HashMap<String, String> mMapUserInfo = new HashMap<String, String>();
	/**
	 * Cleared in onDestroy after the receiver is unregistered; getConnectState reports it.
	 */
	public boolean mIsConnection = true;// 判断网络是否连接标志
	private ConnectionChangeReceive mMyReceiver;
	/**
	 * 1 when keep-password is ticked; set by the checkbox listener and by initNameLoginState, and
	 * written as the second file field.
	 */
	private int mCheckState;
	/**
	 * Error code read from the last connect reply; zero means the connection was accepted.
	 */
	private int nErrCode;// 服务器返回的错误

	/**
	 * Separator between the four plaintext fields loginstate, checkstate, username and password; a
	 * name or password that contains it would split into more than four parts.
	 */
	public static final String User_Info_Split = "</UserInfoSplit/>";
	/**
	 * Values read from the file by getTxtFileInfo, null when nothing was read; initNameLoginState
	 * uses them to fill the fields once.
	 */
	private String mLoginUserName = null;
	private String mLoginPassWord = null;
	/**
	 * True when the stored checkstate field is 1; only then does initNameLoginState put the saved
	 * password into the field.
	 */
	private boolean mLoginPassState;
	
	//登录方式切换
	private String mLastAccount = "";
	private String mLastPassword = "";
	private TextView mTv_ChangeType;
	/**
	 * Stored under "login_type" and also read from the T field of the clipboard text.
	 */
	public static final int TYPE_NAME_PWD = 0;										//名称和密码进入会议
	public static final int TYPE_INVITE_CODE = 1;									//邀请码进入会议
	/**
	 * Invitation number parsed from the field or from the clip; connectServerByInviteCode sends
	 * it.
	 */
	private int mInviteCode = 0;
	/**
	 * Code and nickname shown in invitation mode, kept across mode toggles and saved as
	 * "invite_code" and "invite_nick" after a successful connect.
	 */
	private String mInviteTempCode;
	private String mInviteTempName;
	/**
	 * True while the fields mean account and password, false while they mean invitation code and
	 * nickname.
	 */
	private boolean mIsPwdType = true;
	/**
	 * Mode before checkClip parsed the clipboard, so checkClip can tell whether the clip forced a
	 * switch and rebuild the fields.
	 */
	private boolean mLastIsPwdType = true;
	private RelativeLayout mRl_Box;
	private RelativeLayout  mRl_Config;
	/**
	 * Makes initNameLoginState fill the saved credentials only on the first entry into password
	 * mode, so user edits are not overwritten later.
	 */
	private boolean mIsPwdFirst = true;
	/**
	 * connectServerByInviteCode resets it to true; in the 270 path only the first -5488 reply
	 * opens the password dialog, and later ones are shown as plain errors.
	 */
	private boolean mIsFirst = true;								//用来区分请求密码房水印弹出对话框
	/**
	 * Prevents startMenuActivity from running twice when more than one success reply arrives.
	 */
	private boolean mIsAlreadySucc = false;									//表示是否入会成功
	private boolean mIsActivityResult = false;
	/**
	 * Lets onResume skip checkClip the first time, because initData has already parsed the
	 * clipboard through isClipboardValid.
	 */
	private boolean mIsOnCreate = true;
	/**
	 * Set by disLastConnect: true when an existing client was torn down before the new connection.
	 */
	private boolean mIsDisLastConnectState = false;
	
	/**
	 * 0 portrait, 1 landscape, 2 reverse landscape, as applied in readyForView.
	 */
	private int mOri;

	/**
	 * Checkbox states when password mode was left; on return auto-login is ticked only if both
	 * were 1.
	 */
	private int mLastCheckState;
	private int mLastLoginState;
	
	/**
	 * Waiting-room dialog, created once and reused; every join reply dismisses it in mHandler.
	 */
	private AlertDialog mCustomDialog = null;
	private int mLoginType = 0;
	/**
	 * Single-entry server list built from the selected server on each connect; entry 0 is marked
	 * valid after a successful connect reply.
	 */
	ArrayList<IConfClient.ServerIPInfo> mArrConnInfo = new ArrayList<IConfClient.ServerIPInfo>();

	public LoginActivity() {
		super(1, "LoginActivity", R.layout.activity_login);
	}

	/**
	 * 打印错误信息
	 */
	private void printErroInfo(int nErrorCode) {
		// Turns the server error code into text with wherror.getErroDes and shows it as a short
		// toast on the application context.
		Toast.makeText(this.getApplicationContext(),
				wherror.getErroDes(nErrorCode), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void readyForView() {
		super.readyForView();

		mApp.startUpdate(1, false);
		
		// The product switch below is on the constant 0, so the 3002 branch never runs, mOri stays
		// 0 and portrait is always requested.
		mOri = 0;
		// 产品标识固定为 0
		switch (0) {
		case 3002:
			
				mOri = WHProductInfo.getDefaultOri(0,
				WHProductInfo.getProductVersion(0));
			break;
		default:
			break;
		}

		switch (mOri) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}

		// Path helper that locates the user info file for saveUserInfo and getTxtFileInfo.
		mPathUtils = new SdCardPathUtils(LoginActivity.this);
		// 注册网络监听广播类，默认网络监听始终打开
		registerConnectReceiver();
		WHMd5 md5 = new WHMd5();

		// The key is the bytes of the digest string rather than a raw binary digest, so it matches
		// only an identical derivation.
		String strRandKey = md5.getMD5ofBytes(mStrRand.getBytes(),
				mStrRand.length());// 默认为32 个字节长度

		mRandKey = strRandKey.getBytes();

		// Tints the status bar to the login background colour.
		TranslucentStatus.setTranslucentStatus(LoginActivity.this,
				R.color.loginbackground);
		

	}

	@Override
	protected void initView() {
		((LinearLayout) findViewById(R.id.activity_login))
				.setBackgroundResource(R.drawable.bg_login);
		// With the constant 0 in the switch below, the first logo branch is always chosen.
		mImg_Logon = (ImageView) findViewById(R.id.im_logintitleicon);

		//根据不同的标识ID区分不同的LOGO
		switch (0) {
		case 0:
		case 1001:
		case 1002:
			mImg_Logon.setBackgroundResource(R.drawable.logo_wh2007);
			break;
		case 1:
			mImg_Logon.setBackgroundResource(R.drawable.logo_whpublic);
			break;
		case 3001:
			mImg_Logon.setBackgroundResource(R.drawable.logo_quanyunkeji);
			break;
		case 3002:
			mImg_Logon.setBackgroundResource(R.drawable.logo_xunweihuijian);
			break;
		case 3003:
			mImg_Logon.setBackgroundResource(R.drawable.logo_xietongjiaoyu);
			break;
		}

		mEt_Account = (EditText) findViewById(R.id.et_account);
		mEt_Password = (EditText) findViewById(R.id.et_password);
		// setCompoundDrawables draws using the drawable's own bounds, so each icon gets explicit
		// 40 by 40 pixel bounds before it is attached.
		Drawable drawableAccount = LoginActivity.this.getResources().getDrawable(R.drawable.ic_account);
		drawableAccount.setBounds(0, 0, 40, 40);
		mEt_Account.setCompoundDrawables(drawableAccount, null, null, null);
		Drawable drawablePassword = LoginActivity.this.getResources().getDrawable(R.drawable.ic_password);
		drawablePassword.setBounds(0, 0, 40, 40);
		mEt_Password.setCompoundDrawables(drawablePassword, null, null, null);
		mBtn_Login = (Button) findViewById(R.id.btn_login);
		mCb_keeppassword = (CheckBox) findViewById(R.id.keep_password);
		mAutuLogin = (CheckBox) findViewById(R.id.antulogin);
		// Each checkbox gets its own drawable from a separate getDrawable call.
		Drawable drawableCheckPass = LoginActivity.this.getResources().getDrawable(R.drawable.checkboxselector);
		drawableCheckPass.setBounds(0, 0, 40, 40);
		mCb_keeppassword.setCompoundDrawables(drawableCheckPass, null, null, null);
		Drawable drawableCheckAuto = LoginActivity.this.getResources().getDrawable(R.drawable.checkboxselector);
		drawableCheckAuto.setBounds(0, 0, 40, 40);
		mAutuLogin.setCompoundDrawables(drawableCheckAuto, null, null, null);

		mPb_LoginProgress = (ProgressBar) findViewById(R.id.loginProgress);
		mTv_ChangeType = (TextView) findViewById(R.id.tv_change_login_type);
		mBtn_ChangeServerIp = (Button) findViewById(R.id.btn_changeserverip);
		mRl_Box = (RelativeLayout) findViewById(R.id.rl_box);
		mRl_Config = (RelativeLayout) findViewById(R.id.rl_config);
	}

	@Override
	protected void initListener() {
		// 自动登录
		mAutuLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When keep-password is off, ticking auto-login ticks it too. That setChecked runs
				// the keep-password listener, which sets mCheckState to 1 and captures both fields
				// before saveUserInfo writes them. Every branch rewrites the file at once.
				if (mCb_keeppassword.isChecked()) {
					if (mAutuLogin.isChecked()) {
						mLoginState = 1;
						mAutuLogin.setChecked(true);
						saveUserInfo(LoginActivity.this, mUserName, mPassWord,
								mCheckState, mLoginState);

					} else {
						mLoginState = 0;
						mAutuLogin.setChecked(false);
						saveUserInfo(LoginActivity.this, mUserName, mPassWord,
								mCheckState, mLoginState);
					}
				} else {

					mCb_keeppassword.setChecked(true);
					mAutuLogin.setChecked(true);
					mLoginState = 1;
					saveUserInfo(LoginActivity.this, mUserName, mPassWord,
							mCheckState, mLoginState);
				}

			}
		});
		// 保存密码
		mCb_keeppassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Ticking captures the current account and password. Unticking also clears
				// auto-login state and box. Neither branch writes the file.
				if (isChecked == true) {
					mCheckState = 1;

					mUserName = mEt_Account.getText().toString();
					mPassWord = mEt_Password.getText().toString();

				} else {
					mCheckState = 0;
					mLoginState = 0;
					mAutuLogin.setChecked(false);
				}

			}
		});

		mEt_Account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// In password mode an account edit clears the password field and both boxes, and
				// unticking resets mCheckState and mLoginState through the listener above. This is
				// why code that fills both fields always sets the account before the password.
				if (mIsPwdType) {
					if (mLoginUserName != s) {
						mEt_Password.setText("");
						mCb_keeppassword.setChecked(false);
						mAutuLogin.setChecked(false);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mBtn_Login.setOnClickListener(this);

		// Opens server settings so the target server can be changed before logging in.
		mBtn_ChangeServerIp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startServerSetingActivity();
			}
		});

		// Fresh icon drawables kept for the toggle below to put back on the fields when password
		// mode returns.
		final Drawable drawableAccount = LoginActivity.this.getResources().getDrawable(R.drawable.ic_account);
		final Drawable drawablePassword = LoginActivity.this.getResources().getDrawable(R.drawable.ic_password);
		//登录方式切换的文本监听
		mTv_ChangeType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving password mode stashes account, password and box states, turns the fields
				// into a numeric code and a plain nickname, and hides the boxes. mIsPwdType is
				// flipped first, so the account watcher ignores the setText calls that follow.
				if (mIsPwdType) {
					mIsPwdType = false;
					mUserName = mEt_Account.getText().toString();
					mPassWord = mEt_Password.getText().toString();
					mLastCheckState = mCb_keeppassword.isChecked() ? 1 : 0;
					mLastLoginState = mAutuLogin.isChecked() ? 1 : 0;
					
					mEt_Account.setCompoundDrawables(null, null, null, null);
					mEt_Account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Account.setInputType(InputType.TYPE_CLASS_NUMBER);
					mEt_Account.setHint(com.R.string.xml_act_login_invite_code);
					mEt_Account.setText(mInviteTempCode);
					mEt_Password.setCompoundDrawables(null, null, null, null);
					mEt_Password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Password.setHint(com.R.string.xml_act_login_nickname);
					mEt_Password.setText(mInviteTempName);
					mEt_Password.setInputType(InputType.TYPE_CLASS_TEXT);
					mCb_keeppassword.setVisibility(View.INVISIBLE);
					mAutuLogin.setVisibility(View.INVISIBLE);
					mTv_ChangeType.setText(com.R.string.xml_act_login_password);
				} else {
					// mIsPwdType becomes true before the account text is set, so the watcher
					// clears the password; the password and checkbox states are therefore restored
					// after the account.
					mIsPwdType = true;
					mInviteTempCode = mEt_Account.getText().toString();
					mInviteTempName = mEt_Password.getText().toString();
					mCb_keeppassword.setVisibility(View.VISIBLE);
					mAutuLogin.setVisibility(View.VISIBLE);
					mEt_Account.setCompoundDrawables(drawableAccount, null,	null, null);
					mEt_Account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Account.setInputType(InputType.TYPE_CLASS_TEXT);
					mEt_Account.setHint(com.R.string.xml_act_login_account);
					mEt_Account.setText(mUserName);
					mEt_Password.setCompoundDrawables(drawablePassword, null, null, null);
					mEt_Password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mEt_Password.setHint(com.R.string.xml_act_login_pwd);
					mEt_Password.setText(mPassWord);
					if (mLastCheckState == 1) {
						mCb_keeppassword.setChecked(true);
					} else {
						mCb_keeppassword.setChecked(false);
					}
					if (mLastLoginState == 1 && mLastCheckState == 1) {
						mAutuLogin.setChecked(true);
					} else {
						mAutuLogin.setChecked(false);
					}
					mTv_ChangeType.setText(com.R.string.xml_act_login_invite);
					// The first switch into password mode also fills the saved credentials once.
					if (mIsPwdFirst) {
						initNameLoginState();
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		/* Get Username,Password and Keeppassword State */
		getTxtFileInfo();
		
		// isClipboardValid both parses the clipboard and, when it is valid, starts the login. The
		// saved mode is restored only when no usable clip is present.
		if(!isClipboardValid()) {
			mLoginType = SPUtil.getInt("login_type");
			switch (mLoginType) {
			case TYPE_NAME_PWD:
				mIsPwdType = true;
				initNameLoginState();
				// Auto-login runs only if the file's loginstate is 1 and initNameLoginState has
				// set mCheckState to 1, which requires a stored name and password and a stored
				// checkstate of 1.
				if (mLoginState == 1 && mCheckState == 1) {
					mUserName = mEt_Account.getText().toString();
					mPassWord = mEt_Password.getText().toString();
					if (isEmpty(mUserName)) {
						toastText(getString(com.R.string.act_login_username_is_null));
					} else if (isEmpty(mPassWord)) {
						toastText(getString(com.R.string.act_login_pwd_is_null));
					} else {
						// Room -1 with an empty password means no room, so the connect reply opens
						// MainActivity instead of joining.
						connectServer(-1, "");
					}
				}
				break;
			// Invitation mode rebuilds the fields from the saved code and nickname but never
			// connects on its own.
			case TYPE_INVITE_CODE:
				mIsPwdType = false;
				mInviteTempCode = SPUtil.getString("invite_code");
				mInviteTempName = SPUtil.getString("invite_nick");
				mEt_Account.setCompoundDrawables(null, null, null, null);
				mEt_Account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				mEt_Account.setInputType(InputType.TYPE_CLASS_NUMBER);
				mEt_Account.setHint(com.R.string.xml_act_login_invite_code);
				mEt_Account.setText(mInviteTempCode);
				mEt_Password.setCompoundDrawables(null, null, null, null);
				mEt_Password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				mEt_Password.setHint(com.R.string.xml_act_login_nickname);
				mEt_Password.setText(mInviteTempName);
				mEt_Password.setInputType(InputType.TYPE_CLASS_TEXT);
				mCb_keeppassword.setVisibility(View.INVISIBLE);
				mAutuLogin.setVisibility(View.INVISIBLE);
				mTv_ChangeType.setText(com.R.string.xml_act_login_password);
				break;
			default:
				mIsPwdType = true;
				initNameLoginState();
				if (mLoginState == 1 && mCheckState == 1) {
					mUserName = mEt_Account.getText().toString();
					mPassWord = mEt_Password.getText().toString();
					if (isEmpty(mUserName)) {
						toastText(getString(com.R.string.act_login_username_is_null));
					} else if (isEmpty(mPassWord)) {
						toastText(getString(com.R.string.act_login_pwd_is_null));
					} else {
						connectServer(-1, "");
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 判断剪切板是否有效
	 */
	private boolean isClipboardValid() {
		// A rejected clip resets the room state to no room. The return value is true whenever the
		// clip parsed, even if the login below stops at an empty-field toast.
		boolean ret = true;
		if (!parseClipText()) {
			mInviteCode = 0;
			mRoomID = -1;
			mRoomPassword = "";
			ret = false;
		} else {
			switch (mLoginType) {
			case TYPE_NAME_PWD:
				// Name login from a clip: the saved credentials are filled, then the room and
				// password from the clip are used for the join.
				initNameLoginState();
				mUserName = mEt_Account.getText().toString();
				mPassWord = mEt_Password.getText().toString();
				if (isEmpty(mUserName)) {
					toastText(getString(com.R.string.act_login_username_is_null));
				} else if (isEmpty(mPassWord)) {
					toastText(getString(com.R.string.act_login_pwd_is_null));
				} else {
					connectServer(mRoomID, mRoomPassword);
				}
				break;
			case TYPE_INVITE_CODE:
				// Invitation from a clip: the nickname comes from settings, else the device's
				// Bluetooth adapter name, else the user through a dialog; the connection starts
				// once a nickname exists.
				mInviteTempCode = String.valueOf(mInviteCode);
				mEt_Account.setCompoundDrawables(null, null, null, null);
				mEt_Account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				mEt_Account.setInputType(InputType.TYPE_CLASS_NUMBER);
				mEt_Account.setHint(com.R.string.xml_act_login_invite_code);
				mEt_Account.setText(mInviteTempCode);
				mEt_Password.setCompoundDrawables(null, null, null, null);
				mEt_Password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				mEt_Password.setHint(com.R.string.xml_act_login_nickname);
				mEt_Password.setInputType(InputType.TYPE_CLASS_TEXT);
				mCb_keeppassword.setVisibility(View.INVISIBLE);
				mAutuLogin.setVisibility(View.INVISIBLE);
				mTv_ChangeType.setText(com.R.string.xml_act_login_password);

				mInviteTempName = SPUtil.getString("invite_nick");
				if (TextUtils.isEmpty(mInviteTempName)) {
					// getDefaultAdapter returns null on a device without Bluetooth, hence the null
					// check.
					BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
					// 返回蓝牙适配器的名称（也就是手机的名称）
					if (myDevice != null) {
						mInviteTempName = myDevice.getName();
					}
				}
				if (TextUtils.isEmpty(mInviteTempName)) {
					ShowNicknameDialog();
				} else {
					mEt_Password.setText(mInviteTempName);
					connectServerByInviteCode();
				}
				break;
			default:
				initNameLoginState();
				mUserName = mEt_Account.getText().toString();
				mPassWord = mEt_Password.getText().toString();
				if (isEmpty(mUserName)) {
					toastText(getString(com.R.string.act_login_username_is_null));
				} else if (isEmpty(mPassWord)) {
					toastText(getString(com.R.string.act_login_pwd_is_null));
				} else {
					connectServer(mRoomID, mRoomPassword);
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * 检测剪切板
	 */
	private void checkClip() {
		// 获得上一个模式
		mLastIsPwdType = mIsPwdType;

		if (!parseClipText()) {
			mInviteCode = 0;
			mRoomID = -1;
			mRoomPassword = "";
			// parseClipText may already have overwritten mIsPwdType and mLoginType before
			// rejecting the clip, for example when the C field is empty, so both are restored from
			// the previous mode here.
			mIsPwdType = mLastIsPwdType;
			// 获得上一个模式对应的loginType
			mLoginType = (mLastIsPwdType == true) ? TYPE_NAME_PWD : TYPE_INVITE_CODE;
			mNeedRoomPwdMd5 = true;
		} else {
			if (mIsPwdType != mLastIsPwdType) {
				if (mIsPwdType == false) {
					mInviteTempCode = String.valueOf(mInviteCode);
					mUserName = mEt_Account.getText().toString();
					mPassWord = mEt_Password.getText().toString();
					mLastCheckState = mCb_keeppassword.isChecked() ? 1 : 0;
					mLastLoginState = mAutuLogin.isChecked() ? 1 : 0;
					mEt_Account.setCompoundDrawables(null, null, null, null);
					mEt_Account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Account.setInputType(InputType.TYPE_CLASS_NUMBER);
					mEt_Account.setHint(com.R.string.xml_act_login_invite_code);
					mEt_Account.setText(mInviteTempCode);
					mEt_Password.setCompoundDrawables(null, null, null, null);
					mEt_Password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Password.setHint(com.R.string.xml_act_login_nickname);
					mEt_Password.setInputType(InputType.TYPE_CLASS_TEXT);
					mCb_keeppassword.setVisibility(View.INVISIBLE);
					mAutuLogin.setVisibility(View.INVISIBLE);
					mTv_ChangeType.setText(com.R.string.xml_act_login_password);
				} else {
					Drawable drawableAccount = LoginActivity.this.getResources().getDrawable(R.drawable.ic_account);
					Drawable drawablePassword = LoginActivity.this.getResources().getDrawable(R.drawable.ic_password);
					mInviteTempCode = mEt_Account.getText().toString();
					mInviteTempName = mEt_Password.getText().toString();
					boolean needRead = false;
					// No account or password has been captured yet, so the file is read again;
					// needRead then lets initNameLoginState fill the fields, which it does only if
					// mIsPwdFirst is still true.
					if (TextUtils.isEmpty(mUserName) && TextUtils.isEmpty(mPassWord)) {
						getTxtFileInfo();
						needRead = true;
					}
					mCb_keeppassword.setVisibility(View.VISIBLE);
					mAutuLogin.setVisibility(View.VISIBLE);
					mEt_Account.setCompoundDrawables(drawableAccount, null,	null, null);
					mEt_Account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Account.setInputType(InputType.TYPE_CLASS_TEXT);
					mEt_Account.setHint(com.R.string.xml_act_login_account);
					mEt_Account.setText(mUserName);
					mEt_Password.setCompoundDrawables(drawablePassword, null, null, null);
					mEt_Password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mEt_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mEt_Password.setHint(com.R.string.xml_act_login_pwd);
					mEt_Password.setText(mPassWord);
					if (mLastCheckState == 1) {
						mCb_keeppassword.setChecked(true);
					} else {
						mCb_keeppassword.setChecked(false);
					}
					if (mLastLoginState == 1 && mLastCheckState == 1) {
						mAutuLogin.setChecked(true);
					} else {
						mAutuLogin.setChecked(false);
					}
					mTv_ChangeType.setText(com.R.string.xml_act_login_invite);
					if (needRead) {
						initNameLoginState();
					}
				}
			}
			// After the fields match the clip's mode, the login starts the same way as in
			// isClipboardValid.
			switch (mLoginType) {
			case TYPE_NAME_PWD:
				mUserName = mEt_Account.getText().toString();
				mPassWord = mEt_Password.getText().toString();
				if (isEmpty(mUserName)) {
					toastText(getString(com.R.string.act_login_username_is_null));
				} else if (isEmpty(mPassWord)) {
					toastText(getString(com.R.string.act_login_pwd_is_null));
				} else {
					connectServer(mRoomID, mRoomPassword);
				}
				break;
			case TYPE_INVITE_CODE:
				mInviteTempCode = String.valueOf(mInviteCode);
				mEt_Account.setText(mInviteTempCode);
				// A nickname typed earlier in this session is preferred over the saved one.
				if (TextUtils.isEmpty(mInviteTempName)) {
					mInviteTempName = SPUtil.getString("invite_nick");
				}
				if (TextUtils.isEmpty(mInviteTempName)) {
					BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
					// 返回蓝牙适配器的名称（也就是手机的名称）
					if (myDevice != null) {
						mInviteTempName = myDevice.getName();
					}
				}
				if (TextUtils.isEmpty(mInviteTempName)) {
					ShowNicknameDialog();
				} else {
					mEt_Password.setText(mInviteTempName);
					connectServerByInviteCode();
				}
				break;
			default:
				mUserName = mEt_Account.getText().toString();
				mPassWord = mEt_Password.getText().toString();
				if (isEmpty(mUserName)) {
					toastText(getString(com.R.string.act_login_username_is_null));
				} else if (isEmpty(mPassWord)) {
					toastText(getString(com.R.string.act_login_pwd_is_null));
				} else {
					connectServer(mRoomID, mRoomPassword);
				}
				break;
			}
		}
	}
	
	/**
	 * 解析剪切板
	 */
	private boolean parseClipText() {
		// Accepts a clip that contains the fixed marker phrase and, inside its first brackets,
		// "T<type>C<code>K<password>". For example "[T0C1234Kabc]" gives type 0, mRoomID 1234,
		// mRoomPassword "abc" and mNeedRoomPwdMd5 false. Returns true only when the whole format
		// is accepted.
		boolean result = false;
		try {
			ClipboardManager clipboard = (ClipboardManager) LoginActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = clipboard.getPrimaryClip();
			if (clipData == null) {
				return result;
			}
			ClipData.Item item = clipData.getItemAt(0);
			if (item == null) {
				return result;
			}
			CharSequence clipText = item.getText();
			if (clipText == null) {
				return result;
			}
			String text = clipText.toString();

			// Any clipboard text without the marker phrase is ignored and left on the clipboard.
			if (!text.contains("\u957f\u6309\u590d\u5236\u672c\u6bb5\u6587\u5b57,\u6253\u5f00\u7f51\u7edc\u89c6\u9891\u4f1a\u8bae\u5ba2\u6237\u7aef")) {
				return result;
			} else {
				//截取[]里面的值
				int start = text.indexOf("[");
				int end = text.indexOf("]");

				// A "]" placed before "[" passes this check, but the substring below then throws
				// IndexOutOfBoundsException, which the catch turns into false.
				if (start == -1 || end == -1 || start == text.length() - 1) {
					return result;
				}

				text = text.substring(start + 1, end);

				// T表示mLoginType,C表示房间号，K表示入会密碼
				int posT = text.indexOf("T", 0);
				if (posT == -1) {
					return result;
				}
				int posC = text.indexOf("C", 0);
				if (posC == -1) {
					return result;
				}
				int posK = text.indexOf("K", 0);
				if (posK == -1) {
					return result;
				}

				// T must come before C and C before K, otherwise substring throws and the clip is
				// rejected; mLoginType is written before the type is validated.
				String loginType = text.substring(posT + 1, posC);
				if (TextUtils.isEmpty(loginType)) {
					return result;
				}
				mLoginType = Integer.parseInt(loginType);
				if (!(mLoginType == TYPE_NAME_PWD || mLoginType == TYPE_INVITE_CODE)) {
					return result;
				}
				mIsPwdType = (mLoginType == TYPE_NAME_PWD) ? true : false;

				String code = text.substring(posC + 1, posK);
				if (TextUtils.isEmpty(code)) {
					return result;
				}

				// Everything after the first K is the password, so the password may contain any
				// characters.
				mRoomPassword = text.substring(posK + 1);
				if (TextUtils.isEmpty(mRoomPassword)) {
					mRoomPassword = "";
				} else if (mRoomPassword.equals("d4703f297aedf447c7dd85db46a3d075")) {
					// 空字符串的MD5，视为无密码
					mRoomPassword = "";
					mNeedRoomPwdMd5 = true;
				} else {
					mNeedRoomPwdMd5 = false;
				}

				// A code that is not a number or exceeds 2147483647 makes parseInt throw, and the
				// clip is rejected.
				if (mIsPwdType == true) {
					mRoomID = Integer.parseInt(code);
				} else {
					mInviteCode = Integer.parseInt(code);
				}
				// Clears the clipboard so the same invitation does not fire again on the next
				// resume.
				clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
				result = true;
			}
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			// Only parse and index failures are caught; fields set before the failure keep their
			// new values.
			WHLog.e("parseClipText()", "参数解析异常 ！！！");
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the settings screen opens again until a server has been
		// selected.
		if (mApp.getSelectedSeverInfo() == null) {
			// 进入设置界面，将当前服务器地址设为选中状态
			startServerSetingActivity();
		}
	}

	@Override
	protected void onRestart() {
		// Puts back the texts saved in onPause. The account goes first because its watcher clears
		// the password field.
		if (!mLastAccount.isEmpty()) {
			mEt_Account.setText(mLastAccount);
			mLastAccount = "";
		}
		if (!mLastPassword.isEmpty()) {
			mEt_Password.setText(mLastPassword);
			mLastPassword = "";
		}
		if (mApp != null) {
			// Index 0 holds the keep-password state and index 1 the auto-login state, as saved in
			// onPause. performClick runs the auto-login handler, which also ticks keep-password
			// and rewrites the file.
			int loginstate[] = mApp.getLoginstate();
			if (loginstate[1] == 1) {
				mCb_keeppassword.setChecked(true);
				if (!mAutuLogin.isChecked()) {
					mAutuLogin.performClick();
				}
			} else if (loginstate[1] == 0) {
				mAutuLogin.setChecked(false);
				if (loginstate[0] == 1) {
					mCb_keeppassword.setChecked(true);
				} else if (loginstate[0] == 0) {
					mCb_keeppassword.setChecked(false);
				}
			}
		}

		// Re-attaches this screen as the listener that onStop removed.
		if (mApp.getConfClient() != null) {
			mApp.getConfClient().setConfManagerListenter(LoginActivity.this);
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the login button in case a login was in progress when the screen was left.
		showButton();
		if (!mIsOnCreate) {
			checkClip();
		}
		mIsOnCreate = false;
	}

	@Override
	protected void onStop() {
		// Detaches the listener so replies are not handled while the screen is hidden.
		IConfClient confClient = mApp.getConfClient();
		if (confClient != null) {
			confClient.removeConfManagerListenter(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is wrapped.
		try {
			unregisterReceiver();
			mIsConnection = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mIsActivityResult = false;
		// Saves the field texts for onRestart and stores the box states in the application.
		if (mEt_Account.getText() != null && !mEt_Account.getText().equals("")) {
			mLastAccount = mEt_Account.getText().toString();
		}
		if (mEt_Password.getText() != null && !mEt_Password.getText().equals("")) {
			mLastPassword = mEt_Password.getText().toString();
		}
		if (mApp != null) {
			mApp.saveLoginState(mCheckState, mLoginState);	
		}
		super.onPause();
	}

	/**
	 * Tears down the previous session in order: leave the room, disconnect, then destroy the
	 * client, so the connect methods then create a fresh one. It always returns true.
	 */
	private boolean  disLastConnect() {
		if (mApp.getConfClient() == null) {
			mIsDisLastConnectState = false;
		} else if (mApp.getConfClient().isJoinroom()) {
			mApp.getConfClient().leaveConfroom();
			if (mApp.getConfClient().isConnect()) {
				mApp.getConfClient().disconnect();
			}
			mApp.destoryConfClient();
			mIsDisLastConnectState = true;
		} else if (mApp.getConfClient().isConnect()) {
			mApp.getConfClient().disconnect();
			mApp.destoryConfClient();
			mIsDisLastConnectState = true;
		} else {
			mIsDisLastConnectState = false;
		}
		return true;
	}

	/**
	 * Reads only the first ";"-separated entry of the form "<host>:uport[:tport]". For example
	 * "<host>:5000" gives uport 5000 and tport 5000, and a third part sets tport separately. The
	 * host must match Patterns.WEB_URL and the ports must be in 0 to 65535; an accepted entry is
	 * added and selected.
	 */
	private boolean parseIPString(String addr) {
		boolean result = false;
		if (!TextUtils.isEmpty(addr)) {
			String temp = addr;
			if (temp.charAt(temp.length() - 1) != ';') {
				temp += ";";
			}
			String[] strIPS = temp.split(";");
			String[] strTemp = strIPS[0].split(":");// WAN:uport:tport 或
													// WAN:uport
			if (strTemp.length == 3 || strTemp.length == 2) {
				String strIP = strTemp[0];
				Pattern pattern = Patterns.WEB_URL;
				if (pattern.matcher(strIP).matches()) {
					int uport = Integer.parseInt(strTemp[1]);
					if (uport < 0 || uport > 65535)
						return result;

					int tport = uport;
					if (strTemp.length == 3) {
						tport = Integer.parseInt(strTemp[2]);
						if (tport < 0 || tport > 65535)
							return result;

					}
					mApp.addServerInfo(0, strIP, uport, tport);
					mApp.setSelectedServer(strIP, uport, tport);
					result = true;
				}
			}
		}

		return result;
	}

	@SuppressWarnings("unused")
	private boolean parseIPClip(String addr) {
		boolean result = false;
		if (!TextUtils.isEmpty(addr)) {
			String temp = addr;
			if (temp.charAt(temp.length() - 1) != ';') {
				temp += ";";
			}
			String[] strIPS = temp.split(";");
			String[] strTemp = strIPS[0].split("\\.");// a.b.c.d.uport.tport 或
														// a.b.c.d.uport
			if (strTemp.length == 6 || strTemp.length == 5) {
				StringBuilder ip = new StringBuilder(strTemp[0]);
				ip.append(".");
				ip.append(strTemp[1]);
				ip.append(".");
				ip.append(strTemp[2]);
				ip.append(".");
				ip.append(strTemp[3]);

				String strIP = ip.toString();
				Pattern pattern = Patterns.WEB_URL;
				if (pattern.matcher(strIP).matches()) {
					int uport = Integer.parseInt(strTemp[4]);
					if (uport < 0 || uport > 65535)
						return result;

					int tport = uport;
					if (strTemp.length == 6) {
						tport = Integer.parseInt(strTemp[5]);
						if (tport < 0 || tport > 65535)
							return result;

					}
					mApp.addServerInfo(0, strIP, uport, tport);
					mApp.setSelectedServer(strIP, uport, tport);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 注册监听网络的广播类
	 */
	private void registerConnectReceiver() {
		// Listens for connectivity change broadcasts for the whole life of the screen; onDestroy
		// unregisters the receiver.
		String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
		IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
		mMyReceiver = new ConnectionChangeReceive();
		registerReceiver(mMyReceiver, filter);

	}

	/**
	 * 注销监听网络的广播类
	 */
	private void unregisterReceiver() {
		unregisterReceiver(mMyReceiver);
	}

	/**
	 * 获得网络状态
	 * 
	 * 
	 */
	public boolean getConnectState() {

		return mIsConnection;
	}

	/**
	 * Null and zero-length strings are both treated as empty; whitespace is not.
	 */
	private boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Login button. Password mode connects without a room. Invitation mode needs a nine-character
	 * code; nine digits are at most 999999999, which fits an int, so the catch is reached only by
	 * non-digit characters.
	 */
	@Override
	public void onClick(View arg0) {
		if (mIsPwdType) {
			mUserName = mEt_Account.getText().toString();
			mPassWord = mEt_Password.getText().toString();
			if (isEmpty(mUserName)) {
				toastText(getString(com.R.string.act_login_username_is_null));
			} else if (isEmpty(mPassWord)) {
				toastText(getString(com.R.string.act_login_pwd_is_null));
			} else {
				connectServer(-1, "");
			}
		} else {
			mInviteTempCode = mEt_Account.getText().toString();
			mInviteTempName = mEt_Password.getText().toString();
			if (isEmpty(mInviteTempCode)) {
				toastText(getString(com.R.string.act_login_invite_code_is_null));
			} else if (isEmpty(mInviteTempName)) {
				toastText(getString(com.R.string.act_login_nickname_is_null));
			} else if (mInviteTempCode.length() != 9) {
				toastText(ResValueHelper.geInviteCodeName());
			} else {
				try {
					mInviteCode = Integer.parseInt(mInviteTempCode);
					connectServerByInviteCode();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					toastText(ResValueHelper.geIlleageCodeName());
				}
			}
		}
	}
	
	/**
	 * Called only after the server accepts a connection, so failed logins never overwrite the
	 * stored mode, credentials or nickname.
	 */
	private void saveLoginStates() {
		if (mIsPwdType) {
			SPUtil.saveInt("login_type", TYPE_NAME_PWD);
			saveUserInfo(LoginActivity.this, mUserName, mPassWord,	mCheckState, mLoginState);
		} else {
			SPUtil.saveInt("login_type", TYPE_INVITE_CODE);
			SPUtil.saveString("invite_code", mInviteTempCode);
			SPUtil.saveString("invite_nick", mInviteTempName);
		}
	}

	/*
	 * 保存登录信息 - 用户名密码
	 */
	public boolean saveUserInfo(Context context, String username,
			String password, int checkstate, int loginstate) {
		try {
			FileOutputStream fos;
			File file = mPathUtils.getSavePath(
					"/userinfo.txt",
					"/"
							+ WHProductInfo.getFileRootPath(0));
			fos = new FileOutputStream(file);
			// 先加密后写入
			if (mCb_keeppassword.isChecked()) {
				String strLoginInfo = loginstate + User_Info_Split
						+ checkstate + User_Info_Split + username
						+ User_Info_Split + password;

				byte[] passCode = strLoginInfo.getBytes();

				byte[] szEncrypt = WHRijndael.padEncrypt(mRandKey, passCode,
						16);

				fos.write(szEncrypt); // 将信息写入文件
			} else {
				String strLoginInfo = 0 + User_Info_Split
						+ 0 + User_Info_Split + username
						+ User_Info_Split + 0;

				byte[] passcode = strLoginInfo.getBytes();

				byte[] szEncrypt = WHRijndael.padEncrypt(mRandKey, passcode,
						16);

				fos.write(szEncrypt); // 将信息写入文件
			}
			fos.close(); // 关闭流
			return true; // 返回true
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads up to 1024 bytes in one read, decrypts and splits the record into the four fields. If
	 * the file is missing nothing changes; a parse failure is printed and leaves the fields set
	 * before it.
	 */
	public void getTxtFileInfo() {
		try {
			FileInputStream fis;
			// 1.读取文本文件的内容
			File oldFile = mPathUtils.getOldPath("/userinfo.txt",
					"/"
							+ WHProductInfo.getFileRootPath(0));

			if (oldFile.exists()) {
				fis = new FileInputStream(oldFile);
				byte[] tempBytes = new byte[1024];
				int iLen = fis.read(tempBytes);
				byte[] bDecrypt = new byte[iLen];
				System.arraycopy(tempBytes, 0, bDecrypt, 0, iLen);

				// 加密后的数据解密
				byte[] enCoding = WHRijndael.padDecrypt(mRandKey, bDecrypt, 16);

				String[] contents = new String(enCoding)
						.split(User_Info_Split);// 0:loginstate 1:checkstate
												// 2:username 3:password
				mLoginState = Integer.parseInt(contents[0]);

				if (Integer.parseInt(contents[1]) == 1) {
					mLoginPassState = true;
				} else {
					mLoginPassState = false;
				}
				mLoginUserName = contents[2];
				mLoginPassWord = contents[3];

				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs at most once, and only in password mode. A record written with keep-password off stores
	 * checkstate 0 and password "0", so only the account is filled. The account is set before the
	 * password because its watcher clears the password field.
	 */
	private void initNameLoginState() {
		if (mIsPwdFirst && mIsPwdType) {
			mIsPwdFirst = false;
			if (mLoginUserName != null && !mLoginUserName.isEmpty()
					&& mLoginPassWord != null && !mLoginPassWord.isEmpty()) {
				mEt_Account.setText(mLoginUserName);
				if (mLoginPassState) {
					mCheckState = 1;
					mCb_keeppassword.setChecked(true);
					mEt_Password.setText(mLoginPassWord);
				}
			}
			if (mLoginState == 1) {
				mAutuLogin.setChecked(true);
			}
		}
	}
	/**
	 * Decodes replies from the conference client and posts their outcomes to mHandler. Returns 0,
	 * or -5536 when no client exists.
	 */
	@Override
	public int OnConfevent(int message, int len, byte[] buf) {
		int ret = 0;
		Exception failure;
		IConfClient iCClient = mApp.getConfClient();
		if (iCClient != null) {
			switch (message) {
			case 45002: { // 连接服务器应答
				try {
					// Connect reply layout: int error code, short connection type and a short that
					// is skipped; only type 0 is acted on.
					MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
					nErrCode = os.readInt();
					Short connType = os.readShort();
					@SuppressWarnings("unused")
					Short reserved = os.readShort();
					switch (connType) {
					case 0: { // 用户连接
						if (nErrCode == 0) {
							// On success the login is persisted and the server marked valid before
							// joining. With auth command 270 the room id comes from the client;
							// otherwise a room from the clip is joined, and without one (-1)
							// MainActivity opens.
							saveLoginStates();
							if (mArrConnInfo.size() > 0) {
								IConfClient.ServerIPInfo sipInfo = mArrConnInfo
										.get(0);
								mApp.setServerInfoValid(sipInfo.ip,
										sipInfo.uport, sipInfo.tport, true);
							}
							mApp.saveSeverInfo();

							if (iCClient.getAuthReqCmd() == 270) {
								mRoomID = iCClient.getRoomId();
								iCClient.joinRoom(mRoomID, mRoomPassword,
										mNeedRoomPwdMd5);
							} else {
								if (mRoomID != -1) {
									iCClient.joinRoom(mRoomID, mRoomPassword,
											mNeedRoomPwdMd5);
								} else {
									mApp.getConfClient()
											.removeConfManagerListenter(this);
									startActivity(4,
											MainActivity.class);
								}
							}

						} else {
							// A non-zero code goes to mHandler as what 1, which shows the error
							// and restores the button.
							Message msg = new Message();
							msg.arg1 = nErrCode;
							msg.what = 1;
							mHandler.sendMessage(msg);

						}
					}
						break;
					default:
						break;
					}

				} catch (Exception ex) {
					failure = ex;
					failure.printStackTrace();
				}
			}
				break;
			case 45200: // 入会应答
				try {
					// Join reply layout: short result, then a long id. The reply is forwarded only
					// when the id matches the current client and the screen is shown.
					MSProtoBuffer os = new MSProtoBuffer(buf, len, true);
					short result = os.readShort();
					long lid = os.readLong();
					if (mApp.getConfClient() != null
							&& lid == mApp.getConfClient().getID()
							&& getActivityShowFlag()) {
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 39;
						mHandler.sendMessage(msg);
					}

				} catch (Exception ex) {
					failure = ex;
					failure.printStackTrace();
				}

				break;
			default:
				break;
			}
		} else {
			ret = -5536;
		}

		return ret;
	}

	/**
	 * Detaches this listener before leaving so later replies do not reach the login screen.
	 */
	private void startMenuActivity() {
		mApp.getConfClient().removeConfManagerListenter(this);
		startActivity(2, MenuActivity.class);
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so messages posted from
	 * OnConfevent are handled there.
	 */
	private BaseActivity.ExeHandler mHandler = new BaseActivity.ExeHandler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1: { // 连接服务器失败
					printErroInfo(msg.arg1);
					showButton();
				}
					break;
				case 12: {
					printErroInfo(msg.arg1);
				}
					break;
				case 39: // 入会应答
					// In the 270 path, 0 or -5469 opens the menu once. The first -5488 opens the
					// password dialog, and a repeat falls through to the error toast. -5472 shows
					// the waiting dialog.
					if (mApp.getConfClient().getAuthReqCmd() == 270) {
						if (mCustomDialog != null) {
							mCustomDialog.dismiss();
						}
						// -5469: 会议已开始
						if (msg.arg1 == 0 || msg.arg1 == -5469) {
							if (!mIsAlreadySucc) {
								mIsAlreadySucc = true;
								startMenuActivity();
							}
							
						} else if (msg.arg1 == -5488 && mIsFirst) { // 会议密码错误
							mIsFirst = false;
							ShowCustomDialog();
						} else if (msg.arg1 == -5472) { // 已申请进入等候室
							ShowApplicationEntryDialog();
						} else {
							printErroInfo(msg.arg1);
							showButton();
						}
					} else {
						// Otherwise a -5488 reply sends the user to MainActivity with the error.
						// Any other failure clears the room so the next plain login does not
						// rejoin it.
						if (mCustomDialog != null) {
							mCustomDialog.dismiss();
						}
						if (msg.arg1 == 0 || msg.arg1 == -5469) {
							if (!mIsAlreadySucc) {
								mIsAlreadySucc = true;
								startMenuActivity();
							}
						} else  if (msg.arg1 == -5488) {
							mApp.getConfClient()
							.removeConfManagerListenter(LoginActivity.this);
							startActivity(4,
							MainActivity.class);
							printErroInfo(msg.arg1);
							mRoomPassword = "";
							mRoomID = -1;
						} else if (msg.arg1 == -5472) {
							ShowApplicationEntryDialog();
						} else {
							mRoomID = -1;
							mRoomPassword = "";
							printErroInfo(msg.arg1);
							showButton();
						}

					}
					break;
				default:
					showButton();
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showButton();
			}
		}

	};

	/**
	 * 隐藏waiting布局
	 */
	public void showButton() {
		// Reverses what the connect methods hide, so the user can try again.
		mBtn_Login.setVisibility(View.VISIBLE);
		mTv_ChangeType.setVisibility(View.VISIBLE);
		mPb_LoginProgress.setVisibility(View.GONE);
	}

	/**
	 * 登录
	 */
	private void connectServer(int roomID, String roomPwd) {
		// Connects with mUserName and mPassWord to the selected server, or opens server settings
		// when none is selected. The listener is attached only when a new client is created.
		if (mApp != null) {
			// 在登录之前，断开上次的连接
			disLastConnect();
			MeetingRoomApplication.ServerInfo sInfo = mApp.getSelectedSeverInfo();
			if (sInfo != null) {
				mArrConnInfo.clear();
				IConfClient.ServerIPInfo sConnInfo = new IConfClient.ServerIPInfo();
				sConnInfo.ip = sInfo.ip;
				sConnInfo.uport = sInfo.uport;
				sConnInfo.tport = sInfo.tport;
				mArrConnInfo.add(sConnInfo);
				if (mApp.getConfClient() == null) {
					mApp.createConClient();
					mApp.getConfClient().setConfManagerListenter(this);
				}
				mApp.getConfClient().connect(mUserName, mPassWord, "", -1, "",
						mArrConnInfo);
				mBtn_Login.setVisibility(View.GONE);
				mTv_ChangeType.setVisibility(View.GONE);
				mPb_LoginProgress.setVisibility(View.VISIBLE);
			} else {
				startServerSetingActivity();
			}
		}
	}

	/**
	 * Same flow as connectServer, but mInviteCode and mInviteTempName must already be set;
	 * mIsFirst is reset so each attempt can prompt for a room password once.
	 */
	private void connectServerByInviteCode() {
		if (mApp != null) {
			// 在登录之前，断开上次的连接
			disLastConnect();
			mIsFirst = true;
			MeetingRoomApplication.ServerInfo sInfo = mApp.getSelectedSeverInfo();
			if (sInfo != null) {
				mArrConnInfo.clear();
				IConfClient.ServerIPInfo sConnInfo = new IConfClient.ServerIPInfo();
				sConnInfo.ip = sInfo.ip;
				sConnInfo.uport = sInfo.uport;
				sConnInfo.tport = sInfo.tport;
				mArrConnInfo.add(sConnInfo);
				if (mApp.getConfClient() == null) {
					mApp.createConClient();
					mApp.getConfClient().setConfManagerListenter(this);
				}
				mApp.getConfClient().connect(mInviteTempName, mInviteCode, mArrConnInfo);
				mBtn_Login.setVisibility(View.GONE);
				mTv_ChangeType.setVisibility(View.GONE);
				mPb_LoginProgress.setVisibility(View.VISIBLE);
			} else {
				startServerSetingActivity();
			}
		}
	}
	/**
	 * Opens the server switch screen and passes the input prompt text under the key "ip".
	 */
	private void startServerSetingActivity() {
		Intent intent = obtainIntent(11,
				SwitchLoginServer.class);
		Bundle b = new Bundle();
		b.putString("ip",
				getString(com.R.string.act_login_input_server_ip));
		intent.putExtras(b);
		startActivity(intent);
	}


	/**
	 * Waiting-room dialog, sized to 90% of display width and 30% of height; on a 1080 by 1920
	 * display that is 972 by 576. Its views are found through the window after setContentView.
	 * Cancel calls cancelWaiting, and any dismissal restores the login button.
	 */
	public void  ShowApplicationEntryDialog () {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);
		if (mCustomDialog == null) {
			mCustomDialog = new AlertDialog.Builder(LoginActivity.this).create();
		}
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.setView(layout);
		mCustomDialog.show();
		// 获取window，根据id获取控件，window.getWindowManager().getDefaultDisplay()获取屏幕宽度
		Window window = mCustomDialog.getWindow();

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		layoutParams.width = (int) (display.getWidth() * 0.9);
		layoutParams.height = (int) (display.getHeight() * 0.3);

		window.setAttributes(layoutParams);
		window.setContentView(R.layout.dialog_editpassword);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
		TextView view = (TextView) window.findViewById(R.id.tv_title);
		LinearLayout ll_password = (LinearLayout) window.findViewById(R.id.ll_password);
		ll_password.setVisibility(View.GONE);
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		tv_title.setText(ResValueHelper.getWait4AthName());
		tv_message.setTextSize(14);
		tv_message.setPadding(10, 10, 10, 10);
		tv_message.setText(ResValueHelper.getRoomLockedName());

		final Button btn_dialogcommit = (Button) window.findViewById(R.id.btn_roomdialogcommit);
		btn_dialogcommit.setVisibility(View.GONE);
		final Button btn_dialogcancle = (Button) window.findViewById(R.id.btn_roomdialogcancle);
		btn_dialogcancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCustomDialog.dismiss();
				mApp.getConfClient().cancelWaiting();
				showButton();
			}
		});
		mCustomDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showButton();
			}
		});

	}
	/**
	 * 显示 获取密码对话框
	 */
	public void ShowCustomDialog() {
		// Password prompt built as a new dialog each time. An empty entry shows a toast and keeps
		// the dialog open; otherwise joinRoom is called with the typed password using the
		// two-argument overload.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);
		final AlertDialog customDialog = new AlertDialog.Builder(LoginActivity.this).create();
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setView(layout);
		customDialog.show();
		// 获取window，根据id获取控件，window.getWindowManager().getDefaultDisplay()获取屏幕宽度
		Window window = customDialog.getWindow();

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		layoutParams.width = (int) (display.getWidth() * 0.9);
		layoutParams.height = (int) (display.getHeight() * 0.3);

		window.setAttributes(layoutParams);
		window.setContentView(R.layout.dialog_editpassword);

		final EditText et_roompassword = (EditText) customDialog
				.findViewById(R.id.et_roompassword);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
		tv_title.setText(getString(com.R.string.frag_room_list_pwd_box));
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		TextView tv_desc = (TextView) window.findViewById(R.id.tv_title);
		tv_message.setVisibility(View.GONE);
		final Button btn_dialogcommit = (Button) window
				.findViewById(R.id.btn_roomdialogcommit);
		final Button btn_dialogcancle = (Button) window
				.findViewById(R.id.btn_roomdialogcancle);
		// The constant 0 in this switch always selects the default description.
		switch (0) {
		case 3003:
			tv_desc.setText(getString(com.R.string.xml_dialog_editpwd_input_xietongjiaoyu));
			break;
		default:
			tv_desc.setText(getString(com.R.string.xml_dialog_editpwd_input));
			break;
		}
		btn_dialogcommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String pwd = et_roompassword.getText().toString();
				if (pwd.length() == 0) {
					toastText(ResValueHelper.getRoomPwdWrongName());
				} else {
					customDialog.dismiss();
					if (mApp.getConfClient() != null) {
						mApp.getConfClient().joinRoom(mRoomID, pwd);
					}
				}
			}
		});
		btn_dialogcancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
				showButton();
			}
		});
		customDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showButton();
			}
		});
	}

	/**
	 * Nickname prompt for invitation joins. Confirming a non-empty name puts it in the field and
	 * connects; the name is saved only if the server accepts the connection. Cancel just
	 * dismisses, and the dismiss listener restores the button.
	 */
	public void ShowNicknameDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_editpassword, null);
		final AlertDialog customDialog = new AlertDialog.Builder(LoginActivity.this).create();
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setView(layout);
		customDialog.show();
		// 获取window，根据id获取控件，window.getWindowManager().getDefaultDisplay()获取屏幕宽度
		Window window = customDialog.getWindow();

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		layoutParams.width = (int) (display.getWidth() * 0.9);
		layoutParams.height = (int) (display.getHeight() * 0.3);

		window.setAttributes(layoutParams);
		window.setContentView(R.layout.dialog_editpassword);

		final EditText et_roompassword = (EditText) customDialog
				.findViewById(R.id.et_roompassword);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_edittitle);
		tv_title.setText(getString(com.R.string.frag_room_list_nickname_title));
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		TextView tv_desc = (TextView) window.findViewById(R.id.tv_title);
		tv_message.setVisibility(View.GONE);
		final Button btn_dialogcommit = (Button) window
				.findViewById(R.id.btn_roomdialogcommit);
		final Button btn_dialogcancle = (Button) window
				.findViewById(R.id.btn_roomdialogcancle);
		tv_desc.setText(getString(com.R.string.frag_room_list_nickname_desc));
		btn_dialogcommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String nickname = et_roompassword.getText().toString();
				if (TextUtils.isEmpty(nickname)) {
					toastText(getString(com.R.string.frag_room_list_nickname_null));
				} else {
					customDialog.dismiss();
					mInviteTempName = nickname;
					mEt_Password.setText(mInviteTempName);
					connectServerByInviteCode();
				}
			}
		});
		btn_dialogcancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
			}
		});
		customDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showButton();
			}
		});
	}

	/**
	 * The toast is shown only while the activity's shown flag is set, checked under its lock, so
	 * messages arriving in the background are dropped.
	 */
	@Override
	public void toastText(String text) {
		mLockActivityShowFlag.lock();
		try {
			if (mbActivityShowFlag) {
				Toast.makeText(LoginActivity.this.getApplicationContext(),
						text, Toast.LENGTH_SHORT).show();
			}
		} finally {
			mLockActivityShowFlag.unlock();
		}
	}
}
