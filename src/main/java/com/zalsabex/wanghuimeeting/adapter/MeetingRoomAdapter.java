/*
 * Shows meeting rooms as rows built from the roomlistitem layout, one RoomAttr per row. setDatas
 * either replaces the list or merges new data into it by room id; it does not redraw, so callers
 * follow it with notifyDataSetChanged. getView binds each row's capacity, name, lock state, end
 * time and mode, and greys out rooms whose end time has passed. A touch listener on each inflated
 * row stores the touched room's id in mSelectRoomId, and getView reads that id to repaint the
 * highlight when rows are rebound or recycled.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.include.protobuffer.RoomAttr;
import com.base.util.ResValue;
import com.wh2007.whmeeting.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class MeetingRoomAdapter<T> extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Rows in display order; a merge keeps existing rooms at their positions and appends new ones
	 * at the end.
	 */
	private LinkedList<RoomAttr> mListDatas = new LinkedList<RoomAttr>();
	/**
	 * Cached child views of one row, stored as the row's tag so findViewById runs once per
	 * inflated view.
	 */
	public static class ViewHolder {
		public View im_left;
		public TextView tv_peoplenumber;
		public TextView tv_roomnumber;
		public TextView tv_meetingmode;
		public ImageView im_maikefeng;
		public TextView tv_accounttimer;
		public TextView tv_lockstate;
		public LinearLayout root;
		public ImageView im_roomlock;
		/**
		 * Room id last bound to this row, read by the touch listener; -1 until the first bind.
		 */
		public int roomID = -1;
	}
	/**
	 * Id of the room last pressed, or -1 if none; compared against each row's room id during
	 * binding.
	 */
	private int mSelectRoomId = -1;

	public MeetingRoomAdapter(Context context) {
		mContext = context;
	}

	/**
	 * With bclear the list becomes exactly datas; otherwise rooms are matched by getRoomId. For
	 * example, current [1, 2] and datas [2', 3] gives [2'] after updating and removing, then [2',
	 * 3] after appending.
	 */
	public boolean setDatas(LinkedList<RoomAttr> datas, boolean bclear) {
		if (mListDatas != null) {
			if (bclear) {
				mListDatas.clear();
				mListDatas.addAll(datas);
			} else {
				// Ids of current rooms missing from datas, collected first and removed in a later
				// pass.
				LinkedList<Integer> lstRmv = new LinkedList<>();
				for (int i = 0; i < mListDatas.size(); ++i) {
					RoomAttr lstAttr = mListDatas.get(i);

					boolean bfind = false;
					for (int j = 0; j < datas.size(); j++) {
						if (datas.get(j).getRoomId() == lstAttr.getRoomId()) {
							// A matching room is replaced at the same index, so a room that is
							// still present keeps its place in the list.
							mListDatas.set(i, datas.get(j));
							bfind = true;
							break;
						}
					}

					if (!bfind) {
						lstRmv.add(lstAttr.getRoomId());
					}
				}

				// Removes every current entry whose id was collected above.
				for (int iRmv = 0; iRmv < lstRmv.size(); ++iRmv) {
					for (int iCurRmv = 0; iCurRmv < mListDatas.size(); iCurRmv++) {
						if (mListDatas.get(iCurRmv).getRoomId() == lstRmv.get(iRmv)) {
							mListDatas.remove(iCurRmv);
						}
					}
				}

				// Rooms in datas whose id is not yet in the list, in the order they appear in
				// datas.
				LinkedList<RoomAttr> lstAdd = new LinkedList<>();
				for (int m = 0; m < datas.size(); ++m) {
					boolean bAdd = true;
					for (int n = 0; n < mListDatas.size(); ++n) {
						if (mListDatas.get(n).getRoomId() == datas.get(m).getRoomId()) {
							bAdd = false;
							break;
						}
					}

					if (bAdd) {
						lstAdd.add(datas.get(m));
					}
				}

				for (int iAdd = 0; iAdd < lstAdd.size(); ++iAdd) {
					mListDatas.add(lstAdd.get(iAdd));
				}
			}
		}

		// Returns true in every case.
		return true;
	}

	public int getCount() {
		return mListDatas != null ? mListDatas.size() : 0;
	}

	/**
	 * Returns null for any position at or beyond the list size.
	 */
	public Object getItem(int position) {
		return null != mListDatas && mListDatas.size() > position ? mListDatas
				.get(position) : null;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * The id is the position, so after a merge the same id can refer to a different room.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (mListDatas == null || mListDatas.size() < position) {
			return null;
		}

		final RoomAttr roomattr = mListDatas.get(position);
		if (roomattr == null) {
			return null;
		}

		// Only newly inflated rows get the touch listener; recycled rows keep the one they already
		// have.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.roomlistitem, null);
			// Clears the tag so the holder block below runs for this new view.
			convertView.setTag(null);
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the event unconsumed, so the list's own click and
					// scroll handling still receives it.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Resets the background and im_left of every visible row before
						// highlighting the pressed one, so only one row at a time shows the
						// highlight.
						for (int i = 0; i < parent.getChildCount(); i++) {
							parent.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
							parent.getChildAt(i).findViewById(R.id.im_left)
									.setBackgroundColor(Color.parseColor("#ffffff"));
						}
						v.setBackgroundColor(Color.parseColor("#fff2e1"));
						v.findViewById(R.id.im_left).setBackgroundColor(Color.parseColor("#fe8b30"));
						// the view may be recycled, so take the room currently bound to it
						mSelectRoomId = ((ViewHolder) v.getTag()).roomID;
					}
					break;
					// Move, up and cancel events all clear this row's highlight; the selected id
					// stays set and is shown again the next time the row is bound.
					default: {
						v.setBackgroundColor(Color.parseColor("#ffffff"));
						v.findViewById(R.id.im_left).setBackgroundColor(Color.parseColor("#ffffff"));
					}
					break;

					}
					return false;
				}
			});
		}

		ViewHolder viewholder = (ViewHolder) convertView.getTag();
		if (viewholder == null) {
			viewholder = new ViewHolder();

			viewholder.im_left = (View) convertView.findViewById(R.id.im_left);
			viewholder.tv_peoplenumber = ((TextView) convertView.findViewById(R.id.tv_peoplenumber));
			viewholder.tv_roomnumber = ((TextView) convertView.findViewById(R.id.tv_roomnumber));
			viewholder.tv_meetingmode = ((TextView) convertView.findViewById(R.id.tv_meetingmode));
			viewholder.im_roomlock = ((ImageView) convertView.findViewById(R.id.im_roomlock));
			viewholder.tv_accounttimer = ((TextView) convertView.findViewById(R.id.tv_meetingendtime));
			viewholder.tv_lockstate = ((TextView) convertView.findViewById(R.id.lockstate));
			viewholder.root = (LinearLayout) convertView.findViewById(R.id.root);
			convertView.setTag(viewholder);
		}
		// Refreshed on every bind so the touch listener reads the room currently shown, not the
		// one the view was first made for.
		viewholder.roomID = roomattr.getRoomId();
		long time = System.currentTimeMillis();
		// The end time is in seconds and is converted to milliseconds to compare with
		// currentTimeMillis; an end time of 60 becomes 60000.
		long lEndTime = roomattr.getRoomEndTime() * 1000l;
		Date dEndTime = new Date(lEndTime);
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strEndTime = ResValue.getString(com.R.string.meetingroomadapter_due_time)+" ："+timeFormat.format(dEndTime);
		if (time < lEndTime) {
			viewholder.tv_accounttimer.setTextColor(Color.BLACK);
			viewholder.tv_accounttimer.setText(strEndTime);

			viewholder.tv_peoplenumber.setTextColor(Color.BLACK);
			viewholder.tv_roomnumber.setTextColor(Color.BLACK);
			// setFlags replaces every paint flag, so this also removes the strike-through a
			// recycled expired row may carry.
			viewholder.tv_roomnumber.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			viewholder.tv_lockstate.setTextColor(Color.BLACK);
			viewholder.tv_meetingmode.setTextColor(Color.BLACK);
			viewholder.im_left.setBackgroundColor(Color.WHITE);
		} else {
			viewholder.tv_accounttimer.setText(strEndTime);
			viewholder.tv_accounttimer.setTextColor(Color.RED);
			viewholder.im_left.setBackgroundColor(Color.WHITE);

			viewholder.tv_peoplenumber.setTextColor(Color.GRAY);
			viewholder.tv_roomnumber.setTextColor(Color.GRAY);
			// Strikes through the room name of an expired room.
			viewholder.tv_roomnumber.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewholder.tv_lockstate.setTextColor(Color.GRAY);
			viewholder.tv_meetingmode.setTextColor(Color.GRAY);
		}
		// Runs after the expiry branch and overrides its speaker-count colour: red whenever max
		// speakers is above 0, black otherwise, even for expired rooms.
		if(roomattr.getRoomMaxSpeakers()>0){
			viewholder.tv_peoplenumber.setTextColor(Color.RED);
		}else{
			viewholder.tv_peoplenumber.setTextColor(Color.BLACK);
		}
		
		// The highlight is reapplied on every bind because a recycled view may still carry another
		// row's colours.
		if (mSelectRoomId == roomattr.getRoomId()) {
			convertView.setBackgroundColor(Color.parseColor("#fff2e1"));
			viewholder.im_left.setBackgroundColor(Color.parseColor("#fe8b30"));
		} else {
			// im_left keeps the white set in the expiry branch above.
			convertView.setBackgroundColor(Color.WHITE);
		}
		// Shown as speakers/attenders, for example 2/10.
		viewholder.tv_peoplenumber.setText(roomattr.getRoomMaxSpeakers() + "/" + roomattr.getRoomMaxAttenders());
		viewholder.tv_roomnumber.setText(roomattr.getURoomName() + "");
		// 0 means unlocked and shows black text; any other value shows the locked string in red.
		if (roomattr.getRoomIslocked() == 0) {
			viewholder.tv_lockstate.setText(ResValue.getString(com.R.string.meetingroomadapter_unlocked));
			viewholder.tv_lockstate.setTextColor(Color.BLACK);
		} else {
			viewholder.tv_lockstate.setText(ResValue.getString(com.R.string.meetingroomadapter_locked));
			viewholder.tv_lockstate.setTextColor(Color.RED);
		}

		// The password field must hold a decimal integer, or parseInt throws; 1 shows the lock
		// icon, any other number hides it and keeps its space.
		if (Integer.parseInt(roomattr.getRoomPwd()) == 1) {
			viewholder.im_roomlock.setVisibility(View.VISIBLE);
		} else {
			viewholder.im_roomlock.setVisibility(View.INVISIBLE);
		}

		// Room type 0 shows the meetingroomadapter_talk_free label; any other type shows
		// meetingroomadapter_cen_manager.
		if (roomattr.getRoomType() == 0) {
			switch (0) {
			case 3003:
				viewholder.tv_meetingmode
						.setText(ResValue.getString(com.R.string.meetingroomadapter_talk_free_xietongjiaoyu));
				break;
			default:
				viewholder.tv_meetingmode.setText(ResValue.getString(com.R.string.meetingroomadapter_talk_free));
				break;
			}
		} else {
			switch (0) {
			case 3003:
				viewholder.tv_meetingmode
						.setText(ResValue.getString(com.R.string.meetingroomadapter_cen_manager_xietongjiaoyu));
				break;
			default:
				viewholder.tv_meetingmode.setText(ResValue.getString(com.R.string.meetingroomadapter_cen_manager));
				break;
			}
		}

		return convertView;
	}
}
