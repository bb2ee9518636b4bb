/*
 * Shows the meeting attendee list, one row per attendee with a portrait, name, role text, and
 * chat, microphone and camera icons. The list is changed through addData, removeData and setDatas.
 * Matching is by attendee id, so a known id is replaced where it sits rather than added twice.
 * genView binds a row, stores the attendee id in each clickable child's tag, and sends every icon
 * click to the ICallback given to the constructor. All microphone rows share one blinking
 * raise-hand animation, and any other microphone state cancels it.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ResValueHelper;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.include.AttendeeIcon;
import com.zalsabex.wanghuimeeting.model.ReceiverModel;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

public class AttendeeListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * One animation instance is shared by every raise-hand icon, so starting or cancelling it
	 * affects all rows that use it.
	 */
	private Animation mRaiseHandAnimation = new AlphaAnimation(1.0f, 0.0f);

	private ArrayList<AttendeeIcon> mArrDatas = new ArrayList<AttendeeIcon>();

	private ICallback mICallBack = null;


	/**
	 * The animation fades from opaque to transparent in 500 ms and reverses forever, which makes
	 * it blink until cancelRaiseHandAnimation stops it.
	 */
	public AttendeeListAdapter(Context context, ICallback callback){
		mContext = context;
		mICallBack = callback;

		if (null != mRaiseHandAnimation)
		{
			mRaiseHandAnimation.setDuration(500);
			mRaiseHandAnimation.setInterpolator(new LinearInterpolator());
			mRaiseHandAnimation.setRepeatCount(Animation.INFINITE);
			mRaiseHandAnimation.setRepeatMode(Animation.REVERSE);
		}
	}

	/**
	 * A matching id replaces the entry in place, keeping its position. A new local entry goes to
	 * the front and any other new entry goes to the end. For example, with [A,B], adding local C
	 * gives [C,A,B], and adding a new B replaces index 1.
	 */
	public boolean addData(AttendeeIcon data,boolean blocal)
	{
		boolean bfind = false;
		if (null != mArrDatas)
		{
			for (int i = 0; i < mArrDatas.size(); i++)
			{
				// Ids are compared as primitive longs with ==, so the first entry with an equal id
				// wins.
				if (mArrDatas.get(i).id == data.id)
				{
					mArrDatas.set(i,data);
					bfind = true;
					break;
				}
			}

			if (!bfind)
			{
				if (blocal){
					mArrDatas.add(0,data);
				}else{
					mArrDatas.add(data);
				}

			}

			return true;
		}

		return false;
	}

	/**
	 * Removes only the first entry with the id. An unknown id changes nothing but still returns
	 * true.
	 */
	public boolean removeData(long id)
	{
		if (null != mArrDatas)
		{
			for (int i = 0; i < mArrDatas.size(); i++)
			{
				if (mArrDatas.get(i).id == id)
				{
					mArrDatas.remove(i);
					break;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * With bclear the list becomes a copy of arrDatas. Otherwise the lists are merged by id,
	 * keeping existing order. For example, current [A,B,C] and incoming [C',D,A'] become [A',B,C']
	 * after replacing, then [A',C'] after removing B, then [A',C',D] after appending.
	 */
	public boolean setDatas(ArrayList<AttendeeIcon> arrDatas,boolean bclear){
		if (mArrDatas != null) {
			if (bclear) {
				mArrDatas.clear();
				mArrDatas.addAll(arrDatas);
			}else{

				// Ids are collected first and removed in a later pass, so the index loop above is
				// not disturbed by removals.
				ArrayList<Long> lstRmv = new ArrayList<Long>();
				for (int i = 0; i < mArrDatas.size(); i++) {
					AttendeeIcon attIcon = mArrDatas.get(i);
					boolean bfind = false;
					for (int j = 0; j < arrDatas.size(); j++) {
						if (arrDatas.get(j).id == attIcon.id) {
							mArrDatas.set(i, arrDatas.get(j));
							bfind = true;
							break;
						}
					}

					if (!bfind){
						lstRmv.add(attIcon.id);
					}
				}

				for (int iRmv = 0; iRmv < lstRmv.size(); iRmv ++) {
					for (int iCurRmv = 0; iCurRmv < mArrDatas.size(); iCurRmv++) {
						if (mArrDatas.get(iCurRmv).id == lstRmv.get(iRmv)) {
							mArrDatas.remove(iCurRmv);
						}
					}
				}

				// The new entries are gathered first and appended afterwards, in the order they
				// appear in arrDatas.
				ArrayList<AttendeeIcon> arrAdd = new ArrayList<AttendeeIcon>();
				for (int m = 0; m < arrDatas.size(); m ++) {
					boolean bAdd = true;
					for (int n = 0; n < mArrDatas.size(); n ++) {
						if (mArrDatas.get(n).id == arrDatas.get(m).id) {
							bAdd = false;
							break;
						}
					}

					if (bAdd) {
						arrAdd.add(arrDatas.get(m));
					}
				}

				for (int iAdd = 0; iAdd < arrAdd.size(); iAdd++) {
					mArrDatas.add(arrAdd.get(iAdd));
				}

			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return mArrDatas != null ? mArrDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// A position at or past the end returns null instead of throwing.
		return position < mArrDatas.size() ? mArrDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id, so ids shift when entries are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// An empty list yields a null view.
		if (mArrDatas == null || mArrDatas.size() == 0) {
			return view;
		}

		AttendeeIcon attendeeIcon = mArrDatas.get(position);
		view = genView(convertView, attendeeIcon);

		return view;
	}


	/**
	 * Child views are looked up only once per inflated row and then cached in the ViewHolder. Each
	 * child's tag holds a ViewInfo or ReceiverModel that is refilled on every bind, so a recycled
	 * row's click always refers to the attendee it currently shows.
	 */
	public View genView(View convertView,AttendeeIcon attendeeIcon) {
		if (attendeeIcon == null) {
			return null;
		}

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.attendeelistitem, null);
			// The tag is cleared so that the holder check below always builds a fresh holder for a
			// newly inflated view.
			convertView.setTag(null);
		}

		ViewHolder viewholder = (ViewHolder) convertView.getTag();
		if (viewholder == null) {
			viewholder = new ViewHolder();
			convertView.setTag(viewholder);
		}

		viewholder.id = attendeeIcon.id;

		if (viewholder.im_portrait == null) {
			viewholder.im_portrait = (ImageView) convertView.findViewById(R.id.im_portrait);
			viewholder.im_portrait.setTag(null);
		}

		ViewInfo viewInfoPortrait = (ViewInfo) viewholder.im_portrait.getTag();
		if (viewInfoPortrait == null) {
			viewInfoPortrait = new ViewInfo();
			viewholder.im_portrait.setTag(viewInfoPortrait);
		}
		viewInfoPortrait.id = attendeeIcon.id;
		viewInfoPortrait.index = 0;
		viewInfoPortrait.iconType = attendeeIcon.iconIdentity;

		setImageView(viewholder.im_portrait, attendeeIcon.iconIdentity,-1);

		if (viewholder.tv_username == null) {
			viewholder.tv_username = (TextView) convertView.findViewById(R.id.tv_attendeename);
			viewholder.tv_username.setTag(null);
		}

		if (viewholder.tv_usertype == null) {
			viewholder.tv_usertype = (TextView) convertView.findViewById(R.id.tv_attendeetype);
			viewholder.tv_usertype.setTag(null);
		}

		ViewInfo viewInfoUserName = (ViewInfo) viewholder.tv_username.getTag();
		if (viewInfoUserName == null) {
			viewInfoUserName = new ViewInfo();
			viewholder.tv_username.setTag(viewInfoUserName);
		}
		ViewInfo viewInfoUserType = (ViewInfo) viewholder.tv_usertype.getTag();
		if (viewInfoUserType == null) {
			viewInfoUserType = new ViewInfo();
			viewholder.tv_usertype.setTag(viewInfoUserType);
		}

		viewInfoUserName.id = attendeeIcon.id;
		viewInfoUserName.index = 0;
		// This text view's tag uses the fixed type value 401 instead of the attendee's identity.
		viewInfoUserName.iconType = 401;
		setTextView(viewholder.tv_username, attendeeIcon.friendName);

		viewInfoUserType.id = attendeeIcon.id;
		viewInfoUserType.index = 0;
		viewInfoUserType.iconType = attendeeIcon.iconIdentity;

		// Role codes 1 to 3 choose the admin texts. Code 4 and any unlisted code fall back to the
		// normal attendee text.
		String friendType = ResValueHelper.getAttenderNormal();
		switch (attendeeIcon.iconIdentity)
		{
			case 1:
				friendType = ResValueHelper.getAttenderSystemAdmin();
				break;
			case 2:
				friendType = ResValueHelper.getAttenderAdmin();
				break;
			case 3:
				friendType = ResValueHelper.getAttenderTempAdmin();
				break;
			case 4:
				friendType = ResValueHelper.getAttenderNormal();
				break;
		}
		setTextView(viewholder.tv_usertype, friendType);

		if (viewholder.im_chat == null) {
			viewholder.im_chat = (ImageView) convertView.findViewById(R.id.im_chat);
			viewholder.im_chat.setTag(null);
			// The click listener is attached only when the view is first found, so a recycled row
			// never registers it twice.
			viewholder.im_chat.setOnClickListener(this);
		}

		// The chat icon's tag carries the attendee's id and name, for the click callback to read.
		ReceiverModel receiverModel = (ReceiverModel) viewholder.im_chat.getTag();
		if (receiverModel == null) {
			receiverModel = new ReceiverModel();
			viewholder.im_chat.setTag(receiverModel);
		}

		receiverModel.setId(attendeeIcon.id);
		receiverModel.setName(attendeeIcon.friendName);
		// the local user cannot chat with himself
		setImageView(viewholder.im_chat, attendeeIcon.id == MeetingRoomApplication.getInstance().getConfClient().getID() ? (short) 208 : (short) 207,-1);

		if (viewholder.im_voice == null) {
			viewholder.im_voice = (ImageView) convertView.findViewById(R.id.im_voice);
			viewholder.im_voice.setTag(null);
			viewholder.im_voice.setOnClickListener(this);
		}

		ViewInfo viewInfoVioce = (ViewInfo) viewholder.im_voice.getTag();
		if (viewInfoVioce == null) {
			viewInfoVioce = new ViewInfo();
			viewholder.im_voice.setTag(viewInfoVioce);
		}

		viewInfoVioce.id = attendeeIcon.id;
		viewInfoVioce.index = 0;
		viewInfoVioce.iconType = attendeeIcon.iconAudio;

		setImageView(viewholder.im_voice, attendeeIcon.iconAudio,-1);

		if (viewholder.im_video == null) {
			viewholder.im_video = (ImageView) convertView.findViewById(R.id.im_camera);
			viewholder.im_video.setTag(null);
			viewholder.im_video.setOnClickListener(this);
		}

		ViewInfo viewInfoCamera = (ViewInfo) viewholder.im_video.getTag();
		if (viewInfoCamera == null) {
			viewInfoCamera = new ViewInfo();
			viewholder.im_video.setTag(viewInfoCamera);
		}

		viewInfoCamera.id = attendeeIcon.id;
		viewInfoCamera.index = 0;
		// Only the first entry of arrIconVideo is shown. With no entries, the tag's type is set to
		// -1 and no camera image is set during this bind.
		if (attendeeIcon.arrIconVideo != null && attendeeIcon.arrIconVideo.size() > 0) {
			viewInfoCamera.iconType = attendeeIcon.arrIconVideo.get(0).shortValue();
			setImageView(viewholder.im_video, viewInfoCamera.iconType,-1);
		} else {
			viewInfoCamera.iconType = -1;
		}

		return convertView;
	}

	/**
	 * Null or empty text is ignored, so the view keeps whatever text it had before.
	 */
	public void setTextView(TextView txView, String friendName){
		if (null != txView && friendName != null && !friendName.isEmpty()){
			txView.setText(friendName);
		}
	}

	/**
	 * Maps an icon code to a drawable. Codes not in the switch leave the image unchanged. ivolume
	 * only matters for code 203. Every call in this class passes -1, which selects the plain
	 * speaking icon.
	 */
	public void setImageView(ImageView imgView, short iconIdentity,int ivolume){
		if (null != imgView){
			switch (iconIdentity) {
				case 1:  // system admin
					imgView.setImageResource(R.drawable.admin);
					break;
				case 2:  // admin
					imgView.setImageResource(R.drawable.admin);
					break;
				case 3:  // temporary admin
					imgView.setImageResource(R.drawable.temporaryadmin);
					break;
				case 4:  // normal user
					imgView.setImageResource(R.drawable.usercommon);
					break;
				case 101:
					imgView.setImageResource(R.drawable.status_video_forbidden_browse);
					break;
				case 102:
					imgView.setImageResource(R.drawable.status_video_forbidden_notbrowse);
					break;
				case 103:
					imgView.setImageResource(R.drawable.status_video_open_browse);
					break;
				case 104:
					imgView.setImageResource(R.drawable.status_video_open_notbrowse);
					break;
				case 201:
					cancelRaiseHandAnimation();
					imgView.setImageResource(R.drawable.status_mic_mute_speak); // microphone is muted and the user is speaking
					break;
				case 202: // microphone is muted and the user is not speaking
					cancelRaiseHandAnimation();
					imgView.setImageResource(R.drawable.status_mic_mute_notspeak);
					break;
				case 203:// microphone is not muted and the user is speaking
					cancelRaiseHandAnimation();
					// The volume levels double at each step. For example, 1500 falls in 1024 to
					// 2047 and shows status_volume_2. A value of exactly 0 matches no branch and
					// leaves the image as it was.
					if (ivolume > -1){
						if (ivolume > 0 && ivolume < 512 ){
							imgView.setImageResource(R.drawable.status_mic_notmute_speak);
						}else if (ivolume >= 512 && ivolume < 1024){
							imgView.setImageResource(R.drawable.status_volume_1);
						}else if (ivolume >= 1024 && ivolume < 2048){
							imgView.setImageResource(R.drawable.status_volume_2);
						}else if (ivolume >= 2048 && ivolume < 4096){
							imgView.setImageResource(R.drawable.status_volume_3);
						}else if (ivolume >= 4096){
							imgView.setImageResource(R.drawable.status_volume_4);
						}

					}else{
						imgView.setImageResource(R.drawable.status_mic_notmute_speak);
					}
					break;
				case 204:// microphone is not muted and the user is not speaking
					cancelRaiseHandAnimation();
					imgView.setImageResource(R.drawable.status_mic_notmute_notspeak);
					break;
				case 205: // request hands up
					imgView.setImageResource(R.drawable.attfragmentraisehand);
					// Starting the one shared animation on this view makes the icon blink until a
					// microphone code from 201 to 204 cancels it.
					imgView.startAnimation(mRaiseHandAnimation); // icon of raise hands up is flashing
					break;
				case 207:
					imgView.setImageResource(R.drawable.ic_talk_enable); // chat with this user is possible
					break;
				case 208:// chat with this user is not possible
					imgView.setImageResource(R.drawable.ic_talk_disable);
					break;
			}
		}
	}

	/**
	 * Cancels and resets the shared animation only while it is still running. Calls on an
	 * animation that has already ended do nothing.
	 */
	private void cancelRaiseHandAnimation()
	{
		if (!mRaiseHandAnimation.hasEnded())
		{
			mRaiseHandAnimation.cancel();
			mRaiseHandAnimation.reset();
		}
	}

	/**
	 * Implemented by the owner to receive clicks on the chat, microphone and camera icons. The
	 * clicked view's tag identifies the attendee.
	 */
	public interface ICallback {
		public void viewOnClick(View view);
	}

	/**
	 * Set by the constructor and used to inflate the row layout.
	 */
	public Context mContext = null;

	@Override
	public void onClick(View view) {
		if (mICallBack != null){
			mICallBack.viewOnClick(view);
		}
	}

	public static class ViewHolder {
		public ImageView im_portrait;
		public TextView tv_username;
		public TextView tv_usertype;
		public ImageView im_chat;
		public ImageView im_voice;
		public ImageView im_video;
		/**
		 * Id of the attendee this row was last bound to.
		 */
		public long id = 0;
	}

	public static class ViewInfo{
		public long id = 0;
		public int index = -1;
		/**
		 * The -1 defaults mark a ViewInfo whose index and icon type are not set.
		 */
		public short iconType = -1;
	}
}
