/*
 * Keeps the conference attendee list on screen: a searchable list of attendee rows, a title with
 * the room name and row count, and per-row video, audio and identity icons that react to taps. The
 * public update methods only queue a Message in mListUpdateTask. A Timer thread started from
 * initView drains that queue in order, edits the model list mArrAttendeeIcon, and passes list
 * changes and row redraws to ExeHandler through mHandler. mLockUpdateTask guards the queue,
 * mLockArrAttendeeIcon guards the model and search text, and mLockAttendeeAdapter guards the
 * adapter and row lookups. onDestroy stops the timer, nulls the adapter and drops queued tasks.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.RoomAttr;
import com.base.msfoundation.WHGlobalFunc;
import com.zalsabex.wanghuimeeting.AttendeeActivity;
import com.zalsabex.wanghuimeeting.ChatActivity;
import com.zalsabex.wanghuimeeting.MenuActivity;
import com.zalsabex.wanghuimeeting.adapter.AttendeeListAdapter;
import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.include.AttendeeIcon;
import com.zalsabex.wanghuimeeting.model.ReceiverModel;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as the list adapter's callback (viewOnClick) and receives browse and volume callbacks
 * from MenuActivity; of the browse callbacks only OnBrowseVideo has a body.
 */
public class AttendeeFragment extends BaseFragment 
implements MenuActivity.BrowseInfoCallBack, MenuActivity.VolumeInfoCallBack, AttendeeListAdapter.ICallback,
		View.OnClickListener, AbsListView.OnScrollListener
{
	/**
	 * Set in onCreate and used for every conference-client lookup, so onCreate must run before any
	 * other method here.
	 */
	private MeetingRoomApplication mApp = null;
	
	private AttendeeListAdapter mAttendeeAdapter  = null;
	private ListView			mAttendeeListView = null;
	/**
	 * Guards mAttendeeAdapter and the walks over mAttendeeListView's child rows, on both the timer
	 * thread and mHandler's thread.
	 */
	private ReentrantLock		mLockAttendeeAdapter = new ReentrantLock();
	/**
	 * Guards mArrAttendeeIcon and mSearchText, so a search never sees a half-merged list.
	 */
	private ReentrantLock		mLockArrAttendeeIcon = new ReentrantLock();
	/**
	 * Guards mListUpdateTask between the public methods that add tasks and the timer thread that
	 * takes them.
	 */
	private ReentrantLock		mLockUpdateTask      = new ReentrantLock();
	/**
	 * The full attendee model, unfiltered; the adapter receives a filtered list built from it.
	 */
	private ArrayList<AttendeeIcon> 
								mArrAttendeeIcon     = new ArrayList<AttendeeIcon>(); 
	/**
	 * FIFO of pending updates; the message's what is one of the Update_Task_ codes and its payload
	 * is obj or a Bundle.
	 */
	private LinkedList<Message>	mListUpdateTask		 = new LinkedList<Message>();
	private Timer				mTimerUpdate		 = null;
	/**
	 * The timer loop's run flag; cancel() alone does not stop a task that is already running, so
	 * onDestroy clears this to end the loop.
	 */
	private boolean				mTimerWork			 = true;
	private ImageView			mPopupImage			 = null;
	private ImageView			mReceptView			 = null;
	/**
	 * Own id, read once in onCreate; it stays 0 if there was no conference client at that time.
	 */
	private long				mSelfId			     = 0;
	/**
	 * The last search text, kept so that a full-list update can apply the same filter again.
	 */
	private Editable			mSearchText          = null;
	private TextView			mTV_AttendeeTitle	 = null;
	private EditText			mEt_SearchPeople	 = null;
	
	/**
	 * Bound to the looper of the thread that builds the fragment, so every adapter notification,
	 * row redraw and toast runs on that thread.
	 */
	private ExeHandler			mHandler             = new ExeHandler(Looper.myLooper());
	
	/**
	 * Task codes read only by the timer loop; ExeHandler uses its own codes (131, 134, 32, 33, 34,
	 * 40), so the two sets never mix.
	 */
	public static final int	Update_Task_Update_All_Icon      = 1;
	public static final int Update_Task_Add_Icon             = 2;
	public static final int Update_Task_Remove_Icon          = 3;
	public static final int Update_Task_Change_Icon          = 4;
	public static final int Update_Task_Change_FriendName    = 5;
	public static final int Update_Task_Update_User_Vocie    = 6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Needs the fragment to be attached, since getActivity() is dereferenced here.
		mApp = (MeetingRoomApplication)(getActivity().getApplication());
        IConfClient iconfClient = mApp.getConfClient();
        if ( iconfClient != null )
        {
        	mSelfId = iconfClient.getID();
        }
	}
	
	@Override
	public void onDestroy()
	{
		if ( mTimerUpdate != null )
		{
			// Cleared before cancel() so the running loop exits after its current task or its 30
			// ms sleep.
			mTimerWork = false;
			mTimerUpdate.cancel();
			mTimerUpdate = null;
		}
		
		mLockAttendeeAdapter.lock();
		try
		{
			// Nulled under the lock, so queued handler messages and posted adapter changes skip
			// adapter calls after destruction.
			mAttendeeAdapter  = null;
		}
		finally
		{
			mLockAttendeeAdapter.unlock();
		}
		
		// Pending tasks are dropped so none of them reaches the model after destruction.
		mLockUpdateTask.lock();
		try
		{
			if ( mListUpdateTask != null )
			{
				mListUpdateTask.clear();
			}
		}
		finally
		{
			mLockUpdateTask.unlock();
		}
		
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void initData()
	{
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) 
	{
		// Inflated without a parent; the base fragment is expected to attach the returned view.
		View view = inflater.inflate(R.layout.fragment_attendee,null);
		
		mLockAttendeeAdapter.lock();
		try
		{
			// Created once under the lock that every adapter call takes.
			if ( mAttendeeAdapter == null )
			{
				mAttendeeAdapter = new AttendeeListAdapter(getActivity(),this);
			}
			
			// Every new view's list takes the adapter, as the fragment's view may be created again.
			mAttendeeListView = (ListView) view.findViewById(R.id.attendee_list);
			mAttendeeListView.setAdapter(mAttendeeAdapter);
		}
		finally
		{
			mLockAttendeeAdapter.unlock();
		}

		// The title view belongs to the host activity's layout, not to this fragment's view;
		// setAttendeeTitle writes into it.
		mTV_AttendeeTitle = (TextView) getActivity().findViewById(R.id.tv_chatmenu);
		mEt_SearchPeople = (EditText) view.findViewById(R.id.et_searchpeople);
		Drawable searchDrawable = getResources().getDrawable(R.drawable.ic_search);
		// setCompoundDrawables draws nothing unless bounds are set, so both drawables are given
		// sizes: an 80x80 icon on the left and a 2000x2 line at the bottom.
		searchDrawable.setBounds(0, 0, 80, 80);
		Drawable etDrawableLine = getResources().getDrawable(R.drawable.edittext_line);
		etDrawableLine.setBounds(0, 0, 2000, 2);
		mEt_SearchPeople.setCompoundDrawables(searchDrawable,null,null,etDrawableLine);
		mEt_SearchPeople.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable searchstring)
			{
				// Every edit filters the model again and replaces the adapter data.
				searchAttendeeIcon(searchstring);
			}
		});
		
		// Runs each time the view is created; when the timer already exists, the call only sets
		// mTimerWork again.
		createUpdateTimer();
		
		return view;
	}
	
	/**
	 * Filters again with the stored mSearchText; updateAttendeeIconDatas calls it after a full
	 * merge so the list keeps the current filter.
	 */
	private void searchAttendeeIcon()
	{
		ArrayList<AttendeeIcon> arrAttIcon = null;
		
		mLockArrAttendeeIcon.lock();
		try
		{
			arrAttIcon = _searchAttendeeIcon(mSearchText);
		}
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		
		if ( arrAttIcon != null )
		{
			setAdapterDatas(arrAttIcon);
		}
	}
	
	/**
	 * Stores the new text and filters under the same lock, so text and result always match.
	 */
	private void searchAttendeeIcon(Editable text)
	{
		ArrayList<AttendeeIcon> arrAttIcon = null;
		
		mLockArrAttendeeIcon.lock();
		try
		{
			mSearchText = text;
			arrAttIcon = _searchAttendeeIcon(text);
		}
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		
		if ( arrAttIcon != null )
		{
			setAdapterDatas(arrAttIcon);
		}
	}
	
	/**
	 * The caller must hold mLockArrAttendeeIcon. With null or empty text, the result holds the
	 * model's own entries. Otherwise it holds copies of entries whose friendName contains the text
	 * (case-sensitive). Example: the names "Li Wei", "Wang" and "Liu" with the text "Li" give two
	 * rows.
	 */
	private ArrayList<AttendeeIcon> 
	_searchAttendeeIcon(Editable text)
	{
		ArrayList<AttendeeIcon> arrAttIcon = new ArrayList<AttendeeIcon>();
		if ( text == null || text.length() == 0 )
		{
			arrAttIcon.addAll(mArrAttendeeIcon);
		}
		else
		{
			for ( int i=0; i<mArrAttendeeIcon.size(); ++i )
			{
				AttendeeIcon attIcon = mArrAttendeeIcon.get(i);
				if ( attIcon.friendName.contains(text) )
				{
					arrAttIcon.add(new AttendeeIcon(attIcon));
				}
			}
		}
		
		return arrAttIcon;
	}
	
	private void setAdapterDatas(ArrayList<AttendeeIcon> datas)
	{
		// The adapter changes on the list's thread (mHandler's), before the 131 that notifies it.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mLockAttendeeAdapter.lock();
				try
				{
					if ( mAttendeeAdapter != null )
						mAttendeeAdapter.setDatas(datas,true);
				}
				finally
				{
					mLockAttendeeAdapter.unlock();
				}
			}
		});
		// refresh list and title
		mHandler.sendEmptyMessage(131);
	}
	
	/**
	 * Runs on mHandler's thread (messages 131 and 134). The count is the adapter's row count, so a
	 * filtered list shows the filtered count. Example: room "ProjectAlpha" with a limit of 50 and
	 * 3 rows gives "Projec... (3/50)", while "Sales" gives "Sales(3/50)".
	 */
	private void setAttendeeTitle()
	{
		IConfClient iconfClient = mApp.getConfClient();
		// Without a client or room attributes, the title keeps its old text.
		if ( iconfClient != null )
		{
			int userCount = 0;
			mLockAttendeeAdapter.lock();
			try
			{
				if ( mAttendeeAdapter != null )
					userCount = mAttendeeAdapter.getCount();
			}
			finally
			{
				mLockAttendeeAdapter.unlock();
			}
			
			RoomAttr attr = iconfClient.getRoomattr();
			if( attr != null )
			{
				String roomName = new String(attr.getURoomName());
				int  maxAttendee = attr.getRoomMaxAttenders();
				if(roomName.length()>6)
				{
					roomName = roomName.substring(0,6)+"... ";
					mTV_AttendeeTitle.setText(roomName+"("+userCount+"/"+maxAttendee+")");
				}
				else if(roomName.length()<=6)
				{
					mTV_AttendeeTitle.setText(roomName+"("+userCount+"/"+maxAttendee+")");
				}
			}
		}
	}
	
	/**
	 * The task is scheduled every 5 ms, but its first run loops until mTimerWork is false. The
	 * repeat period therefore only starts new runs after that, and they return at once.
	 */
	private void createUpdateTimer()
	{
		mTimerWork = true;
		if( mTimerUpdate == null )
		{
			mTimerUpdate = new Timer();
			mTimerUpdate.schedule(new TimerTask()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void run()
				{
					while ( mTimerWork )
					{
						try
						{
							Message msg = null;
							// The task is taken under the lock but carried out after release, so
							// producers are never blocked by the model work.
							mLockUpdateTask.lock();
							try
							{
								if ( mListUpdateTask.size() > 0 )
								{
									msg = mListUpdateTask.removeFirst();
								}
							}
							finally
							{
								mLockUpdateTask.unlock();
							}
							
							if ( msg == null )
							{
								// Polls an empty queue every 30 ms instead of waiting on a signal.
								Thread.sleep(30);
								continue;
							}
							
							switch( msg.what )
							{
							case Update_Task_Update_All_Icon:
							{
								ArrayList<AttendeeIcon> arrAttIcon = (ArrayList<AttendeeIcon>) msg.obj;
								updateAttendeeIconDatas(arrAttIcon);
								break;
							}
							
							case Update_Task_Add_Icon:
							{
								AttendeeIcon att = (AttendeeIcon) msg.obj;
								addAttendeeIconData(att);
								break;
							}
							
							case Update_Task_Remove_Icon:
							{
								// obj holds the boxed Long put there by removeAttendeeIcon.
								long id = (Long) msg.obj;
								removeAttendeeIconData(id);
								break;
							}
							
							case Update_Task_Change_Icon:
							{
								Bundle bd = msg.getData();
								// The Bundle keys match those written by changeIcon.
								changeAttendeeIconData(bd.getLong("userid"),bd.getInt("index"),bd.getShort("icontype"));
								break;
							}
							
							case Update_Task_Change_FriendName:
							{
								Bundle bd = msg.getData();
								changeAttendeeIconFriedname(bd.getLong("userid"),bd.getString("friendname"));
								break;
							}
							
							case Update_Task_Update_User_Vocie:
							{
								Bundle bd = msg.getData();
								AttendeeIcon attendeeIcon = (AttendeeIcon)msg.obj;
								updateAttendeeVoiceIcon(bd.getLong("userid"),bd.getInt("ivolume"),attendeeIcon);
								break;
							}
								
							default:
								break;
							}
						}
						catch( Exception e )
						{
							// A failing task is printed and skipped, and the loop goes on with the
							// next one.
							e.printStackTrace();
						}
						
					}
				}
			}, 0, 5);
		}
	}
	
	/**
	 * Inserts or replaces by id: a matching entry is replaced where it stands, otherwise the entry
	 * is appended. The adapter gets the entry directly through addData, with the second argument
	 * true for the own id, and does not go through the search filter.
	 */
	private void addAttendeeIconData( AttendeeIcon data )
	{
		IConfClient iCClient = mApp.getConfClient();
		// With no client the model is left unchanged.
		if ( iCClient == null )
			return;
		
		boolean bFind = false;
		mLockArrAttendeeIcon.lock();
		try
		{
			for ( int i=0; i<mArrAttendeeIcon.size(); ++i )
			{
				AttendeeIcon curAttIcon = mArrAttendeeIcon.get(i);
				if ( curAttIcon.id == data.id )
				{
					mArrAttendeeIcon.set(i, data);
					bFind = true;
					break;
				}
			}
			
			if ( !bFind )
			{
				mArrAttendeeIcon.add(data);
			}
		}
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mLockAttendeeAdapter.lock();
				try
				{
					if ( mAttendeeAdapter != null )
					{
						mAttendeeAdapter.addData(data,data.id==iCClient.getID()?true:false);
					}
				}
				finally
				{
					mLockAttendeeAdapter.unlock();
				}
			}
		});
		mHandler.sendEmptyMessage(131);
	}
	
	/**
	 * Removes only the first entry with this id. The adapter is asked to remove the id even when
	 * the model had no such entry.
	 */
	private void removeAttendeeIconData( long id )
	{
		mLockArrAttendeeIcon.lock();
		try
		{
			for ( int i=0; i<mArrAttendeeIcon.size(); ++i )
			{
				AttendeeIcon curAttIcon = mArrAttendeeIcon.get(i);
				if ( curAttIcon.id == id )
				{
					mArrAttendeeIcon.remove(i);
					break;
				}
			}
		}
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mLockAttendeeAdapter.lock();
				try
				{
					if ( mAttendeeAdapter != null )
					{
						mAttendeeAdapter.removeData(id);
					}
				}
				finally
				{
					mLockAttendeeAdapter.unlock();
				}
			}
		});
		mHandler.sendEmptyMessage(131);
	}
	
	/**
	 * The model is updated first and the list told (131). On-screen rows are then patched through
	 * handler message 32. An id not in the model leaves the model unchanged.
	 */
	private void changeAttendeeIconData( long id, int index, short attendeeIconType )
	{
		// Stays false only when no model entry has this id; the row walk below then removes that
		// id's visible row view.
		boolean bfind = false;
		mLockArrAttendeeIcon.lock();
		try
		{
			for ( int i=0; i<mArrAttendeeIcon.size(); ++i )
			{
				AttendeeIcon curAttIcon = mArrAttendeeIcon.get(i);
				if ( curAttIcon.id == id )
				{
					// video icon types
					if ( attendeeIconType == 101 ||
							 attendeeIconType == 102 ||
							 attendeeIconType == 103 ||
							 attendeeIconType == 104 )
					{
						// Only video types use index, as a position in arrIconVideo; an index out
						// of range leaves the model unchanged but still counts as found.
						if ( index < curAttIcon.arrIconVideo.size() && index >= 0 )
							curAttIcon.arrIconVideo.set(index, attendeeIconType);
					}
					// audio icon types
					else if( attendeeIconType == 202 ||				
							 attendeeIconType == 201 || 
							 attendeeIconType == 204 ||
							 attendeeIconType == 203 )
					{
						curAttIcon.iconAudio = attendeeIconType;
					}
					// identity icon types
					else if( attendeeIconType == 2 || 
							 attendeeIconType == 4 ||				
							 attendeeIconType == 1 || 
							 attendeeIconType == 3 )
					{
						curAttIcon.iconIdentity = attendeeIconType;
					}
                    else if( attendeeIconType == 205 ) 
                    {
                        curAttIcon.iconAudio = attendeeIconType;
                    }
					// A type in none of the listed groups still counts as found, with nothing
					// changed.
					bfind = true;
					break;
				}
			}
	    }
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		// The list holds these entries too: it binds its rows again from them on its own thread.
		mHandler.sendEmptyMessage(131);
		
		// Holding the adapter lock keeps the adapter and list from changing while the visible rows
		// are walked. getChildAt returns null beyond the visible rows, so only on-screen rows are
		// matched, by the ViewHolder's id.
		mLockAttendeeAdapter.lock();
		try
		{
			if( mAttendeeListView == null ) return;
			
			for( int i=0; i<mAttendeeListView.getCount(); ++i )
			{
				View convertView = mAttendeeListView.getChildAt(i);
				if( convertView != null )
				{
					AttendeeListAdapter.ViewHolder viewHolder = (AttendeeListAdapter.ViewHolder)convertView.getTag();
					if( viewHolder != null )
					{
						if( viewHolder.id == id )
						{
							if( !bfind )
							{
								mAttendeeListView.removeViewAt(i);    break;
							}
							ImageView changeView = null;
							Bundle bundle = new Bundle();
							bundle.putShort("attendeeIconType", attendeeIconType);
							bundle.putLong("id", id);
							Message msg = new Message();
							msg.what = 32;
							msg.setData(bundle);
							if( attendeeIconType == 101 ||
								attendeeIconType == 102 ||
								attendeeIconType == 103 ||
								attendeeIconType == 104 )
							{
								// The row's view-tag iconType is set at once, so a tap reads the
								// new state even before the redraw.
								changeView = (ImageView)viewHolder.im_video;
								AttendeeListAdapter.ViewInfo vf = (AttendeeListAdapter.ViewInfo) changeView.getTag();
								vf.iconType = attendeeIconType;
								// For video, only channel index 0 gets a redraw message; any other
								// index only updates the tag's iconType, and the method returns.
								if( index != 0 ) return;
								msg.obj = changeView;
							}
							else if( attendeeIconType == 202 ||				
							 	  	 attendeeIconType == 201 || 
							 	  	 attendeeIconType == 204 ||
							 	  	 attendeeIconType == 203 )
							{
								changeView = (ImageView)viewHolder.im_voice;
								AttendeeListAdapter.ViewInfo vf = (AttendeeListAdapter.ViewInfo) changeView.getTag();
								vf.iconType = attendeeIconType;
								msg.obj = changeView;
							}
							else if( attendeeIconType == 2 || 
									 attendeeIconType == 4 ||
									 attendeeIconType == 1 ||
									 attendeeIconType == 3 )
							{
								changeView = (ImageView)viewHolder.im_portrait;
								AttendeeListAdapter.ViewInfo vf = (AttendeeListAdapter.ViewInfo) changeView.getTag();
								vf.iconType = attendeeIconType;
								msg.obj = changeView;
							}
							else if( attendeeIconType == 205 )
                            {
                                changeView = (ImageView)viewHolder.im_voice;
                                AttendeeListAdapter.ViewInfo vf = (AttendeeListAdapter.ViewInfo) changeView.getTag();
                                vf.iconType = attendeeIconType;
                                msg.obj = changeView;
                            }
							mHandler.sendMessage(msg);
							break;
						}
					}
				}
			}
		}
		finally
		{
			mLockAttendeeAdapter.unlock();
		}
	}
	
	/**
	 * Sets the name on the model entry with this id, then sends the visible row's username view to
	 * the handler (message 34) for redrawing.
	 */
	private void changeAttendeeIconFriedname(long id, String friendName)
	{
		boolean bfind = false;
		mLockArrAttendeeIcon.lock();
		try
		{
			for ( int i=0; i<mArrAttendeeIcon.size(); ++i )
			{
				AttendeeIcon curAttIcon = mArrAttendeeIcon.get(i);
				if ( curAttIcon.id == id )
				{
					curAttIcon.friendName = friendName;
					bfind = true;
					break;
				}
			}
	    }
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		// The list holds these entries too: it binds its rows again from them on its own thread.
		mHandler.sendEmptyMessage(131);
		
		mLockAttendeeAdapter.lock();
		try
		{
			if( mAttendeeListView == null ) return;
			
			for( int i=0; i<mAttendeeListView.getCount(); ++i )
			{
				View convertView = mAttendeeListView.getChildAt(i);
				if( convertView != null )
				{
					AttendeeListAdapter.ViewHolder viewHolder = (AttendeeListAdapter.ViewHolder)convertView.getTag();
					if( viewHolder != null )
					{
						if( viewHolder.id == id )
						{
							if( !bfind )
							{
								mAttendeeListView.removeViewAt(i);    break;
							}
							TextView tv_username = viewHolder.tv_username;
							Bundle bundle = new Bundle();
							bundle.putString("friendName", friendName);
							Message msg = new Message();
							msg.obj = tv_username;
							msg.what = 34;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							break;
						}
					}
				}
			}
		}
		finally
		{
			mLockAttendeeAdapter.unlock();
		}
	}
	
	/**
	 * Only checks that userid is in the model and leaves the model unchanged. Unlike the other row
	 * updates, it does not stop at the first match and sends no 131.
	 */
	private void updateAttendeeVoiceIcon( long userid, int ivolume,AttendeeIcon attendeeIcon )
	{
		boolean bfind = false;
		mLockArrAttendeeIcon.lock();
		try
		{
			for ( int i=0; i<mArrAttendeeIcon.size(); ++i )
			{
				AttendeeIcon curAttIcon = mArrAttendeeIcon.get(i);
				if ( curAttIcon.id == userid )
				{
					bfind = true;
					break;
				}
			}
	    }
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		
		mLockAttendeeAdapter.lock();
		try
		{
			if( mAttendeeListView == null ) return;
			
			for( int i=0; i<mAttendeeListView.getCount(); ++i )
			{
				View convertView = mAttendeeListView.getChildAt(i);
				if( convertView != null )
				{
					AttendeeListAdapter.ViewHolder viewHolder = (AttendeeListAdapter.ViewHolder)convertView.getTag();
					if( viewHolder != null )
					{
						if( viewHolder.id == userid )
						{
							if( !bfind )
							{
								mAttendeeListView.removeViewAt(i);    break;
							}
							ImageView im_voice = viewHolder.im_voice;
							Bundle bundle = new Bundle();
							bundle.putInt("ivolume", ivolume);
							AttendeeListAdapter.ViewInfo vf = (AttendeeListAdapter.ViewInfo) im_voice.getTag();
							// The volume is drawn with whatever audio type the row's view tag
							// holds at this moment.
							bundle.putShort("attendeeIconType", vf.iconType);
							Message msg = new Message();
							msg.what = 40;
							msg.obj = im_voice;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}
		finally
		{
			mLockAttendeeAdapter.unlock();
		}
		
	}
	
	/**
	 * Merges a full snapshot into the model. Entries whose ids appear in datas are replaced in
	 * place, keeping their order. Entries not in datas are removed. New ids are appended in datas
	 * order. Example: the model [A,B,C] and datas [C',D] become [A,B,C'], then [C'], then [C',D].
	 */
	private void updateAttendeeIconDatas( ArrayList<AttendeeIcon> datas )
	{
		LinkedList<Long> lstRmv = new LinkedList<Long>();
		ArrayList<AttendeeIcon> arrAdd = new ArrayList<AttendeeIcon>();

		mLockArrAttendeeIcon.lock();
		try
		{
			for ( int i=0; i<mArrAttendeeIcon.size(); ++i )
			{
				AttendeeIcon curAttIcon = mArrAttendeeIcon.get(i);
				boolean bfind= false;
				for ( int j=0; j<datas.size(); ++j )
				{
					if ( datas.get(j).id == curAttIcon.id )
					{
						mArrAttendeeIcon.set(i, datas.get(j));
						bfind = true;
						break;
					}
				}
				if ( !bfind )
					lstRmv.add(curAttIcon.id);
			}
			
			for ( int iRmv=0; iRmv<lstRmv.size(); ++iRmv )
			{
				for ( int iCurRmv=0; iCurRmv<mArrAttendeeIcon.size(); ++iCurRmv )
				{
					if ( mArrAttendeeIcon.get(iCurRmv).id == (long)lstRmv.get(iRmv) )
						mArrAttendeeIcon.remove(iCurRmv);
				}
			}
			
			// New ids are checked against the model only, so two new entries in datas with the
			// same id are both appended.
			for ( int m=0; m<datas.size(); ++m )
			{
				boolean bAdd = true;
				for ( int n=0; n<mArrAttendeeIcon.size(); ++n )
				{
					if ( mArrAttendeeIcon.get(n).id == datas.get(m).id )
					{
						bAdd = false;
						break;
					}
				}
				
				if ( bAdd )
					arrAdd.add(datas.get(m));
			}
			
			for ( int iAdd=0; iAdd<arrAdd.size(); ++iAdd )
				mArrAttendeeIcon.add(arrAdd.get(iAdd));
		}
		finally
		{
			mLockArrAttendeeIcon.unlock();
		}
		
		// Called after the lock is released, because searchAttendeeIcon takes the same lock.
		searchAttendeeIcon();
	}
	
	private void addUpdateTask( Message msg )
	{
		mLockUpdateTask.lock();
		try
		{
			// Adds at the tail, so the timer carries out tasks in the order they were queued.
			if ( mListUpdateTask != null )
				mListUpdateTask.add(msg);
		}
		finally
		{
			mLockUpdateTask.unlock();
		}
	}
	
	class ExeHandler extends Handler
	{
		ExeHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				// list data changed
				case 131:
				{
					mLockAttendeeAdapter.lock();
					try
					{
						if ( mAttendeeAdapter != null )
						{
							mAttendeeAdapter.notifyDataSetChanged();
						}
					}
					finally
					{
						mLockAttendeeAdapter.unlock();
					}
					setAttendeeTitle();
					break;
				}
				
				// title refresh only
				case 134:
				{
					setAttendeeTitle();
					break;
				}
				
				// icon state changed
				case 32:
				{
					Bundle bundle = msg.getData();
					short iconType = bundle.getShort("attendeeIconType");
					ImageView changeView = (ImageView) msg.obj;
					mLockAttendeeAdapter.lock();
					try
					{
						if ( mAttendeeAdapter != null )
						{
							// -1 is passed as the volume, as this is a state change rather than a
							// volume change.
							mAttendeeAdapter.setImageView(changeView,iconType,-1);
						}
					}
					finally
					{
						mLockAttendeeAdapter.unlock();
					}
					break;
				}
				
				// toast
				case 33:
				{
					String toastString = (String) msg.obj;
					toastText(toastString);
					break;
				}
				
				// friend name changed
				case 34:
				{
					Bundle bundle = msg.getData();
					TextView tv_friendName = (TextView) msg.obj;
					mLockAttendeeAdapter.lock();
					try
					{
						if ( mAttendeeAdapter != null )
							mAttendeeAdapter.setTextView(tv_friendName,bundle.getString("friendName"));
					}
					finally
					{
						mLockAttendeeAdapter.unlock();
					}
					break;
				}
				
				// volume changed
				case 40:
				{
					Bundle bundle = msg.getData();
					short iconType = bundle.getShort("attendeeIconType");
					int  ivolume   = bundle.getInt("ivolume");
					ImageView changeView = (ImageView) msg.obj;
					mLockAttendeeAdapter.lock();
					try
					{
						if ( mAttendeeAdapter != null )
						{
							mAttendeeAdapter.setImageView(changeView,iconType,ivolume);
						}
					}
					finally
					{
						mLockAttendeeAdapter.unlock();
					}
					break;
				}
					
				default:
				    break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * The tapped view's tag decides the action. A ReceiverModel opens a chat with that receiver,
	 * unless it is the own account. Otherwise the tag is a ViewInfo whose iconType picks a speaker
	 * action or a video browse.
	 */
	@Override
	public void viewOnClick(View v)
	{
		ImageView clickView = (ImageView)v;
		Object obj = clickView.getTag();
		if( obj instanceof ReceiverModel)
		{
			ReceiverModel receiverModel = (ReceiverModel) obj;
			if(receiverModel.getId() == MeetingRoomApplication.getInstance().getConfClient().getID())
			{
				toastText(getString(com.R.string.frag_attendee_account_self_forbidden));
			}
			else
			{
				Intent intent = obtainIntent(9,ChatActivity.class);
				intent.putExtra("selectReceiver", receiverModel);
				startActivity(intent);
			}

		}
		else
		{
			AttendeeListAdapter.ViewInfo viewInfo = (AttendeeListAdapter.ViewInfo) obj;
			long userId = viewInfo.id;
			IConfClient iconfClient = mApp.getConfClient();
			if( iconfClient == null ) return;
			Attender attendeeProperties = iconfClient.getAttenderByid(userId);
			if( attendeeProperties==null ) return;
			long ownID = iconfClient.getID();
			Attender mySelfAttendee = iconfClient.getAttenderByid(ownID);
			if( mySelfAttendee==null ) return;
			int result;
			short userState = viewInfo.iconType;
			// Types 201 and 203: the own user may always cancel their own speaker state;
			// cancelling someone else's needs identity bit 2, 4 or 1 on the own attender.
			if( userState == 201 ||   
				userState == 203 )
			{
				if( userId == mSelfId )
				{
					mApp.getConfClient().cancelSpeaker(userId);
				}
				else if( !mySelfAttendee.getIdentitybit(2) &&
						 !mySelfAttendee.getIdentitybit(4) &&
						 !mySelfAttendee.getIdentitybit(1) )
				{
					toastText(this.getString(com.R.string.frag_attendee_no_per));
				}
				else
				{
					mApp.getConfClient().cancelSpeaker(userId);
				}
			}
			else if( userState == 202 ||   
				     userState == 204 || 
				     userState == 205 )
			{
				if( userId == mSelfId )
				{
					// For the own user, 205 cancels the speaker state and 202 or 204 requests it,
					// with the own id as both arguments.
					if( userState == 205 )
					{
						mApp.getConfClient().cancelSpeaker(mSelfId);
					}
					else
					{
						mApp.getConfClient().tryMakeASpeaker(mSelfId,mSelfId);
					}
				}
				else
				{
					if( !mySelfAttendee.getIdentitybit(2) &&
						!mySelfAttendee.getIdentitybit(4) &&
						!mySelfAttendee.getIdentitybit(1) )
					{
						toastText(this.getString(com.R.string.frag_attendee_no_per));
						return;
					}
					else
					{
						ArrayList<Long> clickidlist=new ArrayList<Long>();
						clickidlist.add((long)userId);
						// With permission, another user's state is changed by relaying protocol
						// 0xfdfe to a list holding only that id.
						mApp.getConfClient().relayProtocol((short)0xfdfe, null, 0, clickidlist,true);
					}
				}
			}
			else if( userState == 101 ||
				     userState == 103 ||
				     userState == 102 ||
				     userState == 104 )
			{
				// browseVideoCheck decides whether the tapped channel may be opened.
				MenuActivityCallback menuActivity = (MenuActivityCallback) mApp.getActivity(2);
				result = menuActivity.browseVideoCheck(userId,viewInfo.index);
				
				int resid;
				switch (result)
		        {
		              // Each listed negative result shows its own toast. Results 0 and -4518 open
		              // the user's channel in the single view, and any other result does nothing.
		              case -4519:
		              {
		            	  resid = com.R.string.frag_attendee_no_authority_on_yourself;
		          		  Toast.makeText(getActivity(), getString(resid), Toast.LENGTH_SHORT).show();
		                  break;
		              }
		                  
		              case -4520:
		              {
		            	  resid = com.R.string.frag_attendee_already_watching;
		          		  Toast.makeText(getActivity(), getString(resid), Toast.LENGTH_SHORT).show();
		                  break;
		              }
		                  
		              case -4521:
		              {
		            	  resid = com.R.string.frag_attendee_no_per_to_watch;
		          		  Toast.makeText(getActivity(), getString(resid), Toast.LENGTH_SHORT).show();
		                  break;
		              }
		                  
		              case -5494:
		              {
		            	  resid = com.R.string.frag_attendee_account_not_find;
		          		  Toast.makeText(getActivity(), getString(resid), Toast.LENGTH_SHORT).show();
		                  break;
		              }  
		
		              case -4526:
		              {
		            	  resid = com.R.string.frag_attendee_no_more_channel;
		          		  Toast.makeText(getActivity(), getString(resid), Toast.LENGTH_SHORT).show();
		                  break;
		              }
		              
		              case -5536:
		              {
		            	  resid = com.R.string.frag_attendee_opreate_failed;
		          		  Toast.makeText(getActivity(), getString(resid), Toast.LENGTH_SHORT).show();
		                  break;
		              }
		              
		              case 0:
		              {
		            	  menuActivity.browseVideoInSingleView(userId, (byte)viewInfo.index );
		            	  break;
		              }
		              
		              case -4518:
		              {
		            	  menuActivity.browseVideoInSingleView(userId, (byte)viewInfo.index );
		            	  break;
		              }
		
		              default:
		                  break;
		        }
			}
		}
	}

	public void updateAttendeeIcon( ArrayList<AttendeeIcon> arrIcon )
	{
		// A null or empty snapshot is ignored, so this path never clears the model.
		if ( arrIcon == null || arrIcon.size() == 0 )
			return;
		
		// The snapshot list is copied before queuing, so the caller can reuse its list; the
		// entries themselves are shared.
		ArrayList<AttendeeIcon> arrIconTemp = new ArrayList<AttendeeIcon>();
		arrIconTemp.addAll(arrIcon);
		
		Message msg = new Message();
		msg.what = Update_Task_Update_All_Icon;
		msg.obj  = arrIconTemp;
		addUpdateTask(msg);
	}
	
	public void removeAttendeeIcon( long id )
	{
		Message msg = new Message();
		msg.what = Update_Task_Remove_Icon;
		// Boxed here and unboxed by the timer loop's Update_Task_Remove_Icon case.
		msg.obj  = (Long)id;
		addUpdateTask(msg);
	}
	
	public void updateUserVoiceState(long id, int ivolume, AttendeeIcon attendeeIcon)
	{
		Bundle bdl = new Bundle();
		bdl.putLong("userid", id);
		bdl.putInt("ivolume", ivolume);
		Message msg = new Message();
		msg.what = Update_Task_Update_User_Vocie;
		// Queues a new AttendeeIcon built from the argument rather than the caller's object.
		msg.obj = new AttendeeIcon(attendeeIcon);
		msg.setData(bdl);
		addUpdateTask(msg);
	}
	
	public void addAttendeeIcon( AttendeeIcon attendeeIcon )
	{
		Message msg = new Message();
		msg.what = Update_Task_Add_Icon;
		// The model receives the newly built AttendeeIcon, not the caller's object.
		msg.obj  = new AttendeeIcon(attendeeIcon);
		addUpdateTask(msg);
	}
	
	@Override
	public void OnAddBrowse(long id, byte index, int result, MenuActivity.BrowsVideInfo bvi)
	{

	}

	@Override
	public void OnCancelBrowse(long id, byte index, int result)
	{

	}
	
	@Override
	public void OnBrowseVideo(long id, byte index, int result,MenuActivity.BrowsVideInfo bvi)
	{
		// Only the -5536 result is handled; the message names the user in curly quotes between two
		// resource strings.
		if( result == -5536 )
		{
			if ( mApp.getConfClient() == null )
				return;
			
			String friendName = "";
			Attender at = mApp.getConfClient().getAttenderByid(id);
			if ( at == null )
				return;
			friendName = at.getFriendname();
			
			String msg = String.format(getString(com.R.string.frag_attendee_view)+"\u201c%s\u201d"+
					getString(com.R.string.frag_attendee_view_failed),friendName);
			
			Message msgToast = new Message();
			msgToast.what = 33;
			msgToast.obj = msg;
			// Sent as handler message 33, so the toast is shown on mHandler's thread.
			mHandler.sendMessage(msgToast);
		}
	}
	
	@Override
	public void OnBrowseSpeak(long id, byte index)
	{
		
	}
	
	public void changeIcon( long id, int index, short attendeeIconType )
	{
		// The Bundle keys here must match those read in the timer loop's Update_Task_Change_Icon
		// case.
		Bundle bdl = new Bundle();
		bdl.putLong("userid", id);
		bdl.putInt("index", index);
		bdl.putShort("icontype", attendeeIconType);
		Message msg = new Message();
		msg.what = Update_Task_Change_Icon;
		msg.setData(bdl);
		addUpdateTask(msg);
	}
	
	public void changeFriendName( long id, String friendName )
	{
		Bundle bdl = new Bundle();
		bdl.putLong("userid", id);
		// new String(friendName) throws on a null name, before anything is queued.
		bdl.putString("friendname", new String(friendName));
		Message msg = new Message();
		msg.what = Update_Task_Change_FriendName;
		msg.setData(bdl);
		addUpdateTask(msg);
	}

	/**
	 * Always returns 0. The popup opens only when WHGlobalFunc.getVideoNum of the attender's vmask
	 * is above 1.
	 */
	public int roadState(Attender attendee,View image)
	{
		int vmask = attendee.getVmask();
		int iVideoNum = WHGlobalFunc.getVideoNum(vmask);
		int upsate = 0;
		if(iVideoNum>1&& iVideoNum!=0)
		{
			showPopupWindow(image,iVideoNum,attendee);
		}
		return upsate;
	}
	
	@SuppressLint("NewApi")
	public void showPopupWindow(View parent,int road,Attender attendee)
	{
		
		@SuppressWarnings("deprecation")
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.videoroadpopupwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, 
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		// A background drawable is set so that, with outside touch on, a tap outside the popup can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView view =(ImageView) contentView.findViewById(R.id.im_video0);
		ImageView view1 =(ImageView) contentView.findViewById(R.id.im_video1);
		ImageView view2 =(ImageView) contentView.findViewById(R.id.im_video2);
		ImageView view3 =(ImageView) contentView.findViewById(R.id.im_video3);
		ImageView view4 =(ImageView) contentView.findViewById(R.id.im_video4);
		ImageView view5 =(ImageView) contentView.findViewById(R.id.im_video5);
		ImageView view6 =(ImageView) contentView.findViewById(R.id.im_video6);
		ImageView view7 =(ImageView) contentView.findViewById(R.id.im_video7);
		
		// With a null attendee the popup is built but never shown.
		if(attendee!= null)
		{
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(parent);
			popupWindow.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Returning false lets every touch reach the popup's own views.
					return false;
				}
			});
		}
	}
	
	@Override
	public void onClick(View popview)
	{

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int VisibleItemCount, int totalItemCount) {}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	public void refreshAttListTitile()
	{
		// Refreshes only the title (message 134), without notifying the adapter.
		mHandler.sendEmptyMessage(134);
	}
	
	public void toastText( String text )
	{
		// The host must be an AttendeeActivity, or the cast throws; when the fragment is detached,
		// nothing is shown.
		AttendeeActivity act = (AttendeeActivity) getActivity();
		if ( act != null )
			act.toastText(text);
	}
}
