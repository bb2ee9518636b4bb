/*
 * Shows the meeting's attendee list by hosting an AttendeeFragment and forwarding icon, name,
 * voice and title updates to it. The fragment is created once in initViewAfterOnCreate, which
 * BaseActivity.onCreate runs after initView and initData. On every resume the activity hands
 * itself to the activity registered under tag 2 through OnCreateAttenderActivity, so that activity
 * can push attendee changes here. The back bar finishes the screen, and the auto-play label asks
 * that same activity to loop through videos in single view.
 */
package com.zalsabex.wanghuimeeting;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.fragment.AttendeeFragment;
import com.zalsabex.wanghuimeeting.include.AttendeeIcon;
import com.wh2007.conferenceinterface.IConfManagerListener;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

/**
 * 与会者列表的 Activity。
 *
 */

public class AttendeeActivity extends BaseActivity implements IConfManagerListener {

    /**
     * Stays null until initViewAfterOnCreate runs, which is why the add, remove, voice and title
     * forwarders check it first.
     */
    private AttendeeFragment mAttendeeFragment = null;
    private RelativeLayout mRl_chatback;

    private TextView mTv_AutoPlay = null;

    /**
     * Registers under tag 3 in the application's activity table (see BaseActivity.onCreate) and
     * inflates activity_attendee.
     */
    public AttendeeActivity(){
        super(3, "AttendeeActivity", R.layout.activity_attendee);
    }

    @Override
    protected void initView() {
        // These two views are inherited; when the exit countdown ends, BaseActivity's handler
        // shows them with the exiting text, but only if this method has assigned both.
        mRl_ShareOrBack = (RelativeLayout) findViewById(R.id.rl_shareorback);
        mTv_ShareOrBack = (TextView) findViewById(R.id.tv_shareorback);
        mTv_AutoPlay = (TextView) findViewById(R.id.tv_auto_play);
        mRl_chatback = (RelativeLayout)findViewById(R.id.rl_chatback);
        mRl_chatback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTv_AutoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stored under tag 2 must implement MenuActivityCallback, or this
                // cast throws ClassCastException on click.
                MenuActivityCallback menuActivity = (MenuActivityCallback) mApp.getActivity(2);
                menuActivity.browseVideoInSingleViewLoop();
            }
        });
    }

    @Override
    protected void initViewAfterOnCreate() {
        // The guard keeps a second call from replacing the fragment; the tag attendeelist lets the
        // FragmentManager find it again.
        if (mAttendeeFragment == null) {
            mAttendeeFragment = new AttendeeFragment();
            FragmentManager manager=getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fl_attendeelistfragment, mAttendeeFragment, "attendeelist");
            transaction.commit();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {

        // Runs before super.onResume on every resume, so the activity under tag 2 holds a current
        // reference to this screen each time it returns to the front; that activity must be a
        // MenuActivity or the cast fails.
        MenuActivity menuActivity = (MenuActivity) mApp.getActivity(2);
        MenuActivityCallback menuActivityCallback = menuActivity;
        menuActivityCallback.OnCreateAttenderActivity(this);
        super.onResume();
    }

    /**
     * Unlike the forwarders further down, these three do not check for a null fragment, so they
     * may only be called after initViewAfterOnCreate has run.
     */
    public void updateAttendeeIcon(ArrayList<AttendeeIcon> arrIcon) {
        mAttendeeFragment.updateAttendeeIcon(arrIcon);
    }

    public void changeIcon(long id, int index, short attendeeIconType) {
        mAttendeeFragment.changeIcon(id, index, attendeeIconType);
    }
    public void changeFriendName(long lUiid, String s) {
        mAttendeeFragment.changeFriendName(lUiid, s);
    }

    public void updateAttListTitle() {
        // A room change can arrive while the screen is still being created.
        if (mAttendeeFragment != null)
            mAttendeeFragment.refreshAttListTitile();
    }

    public void removeAttendeeIcon(long id) {
        if (mAttendeeFragment!=null){
            mAttendeeFragment.removeAttendeeIcon(id);
        }
    }

    public void updateUserVoiceState(long id, int ivolume, AttendeeIcon attendeeIcon) {
        if (mAttendeeFragment!=null){
            mAttendeeFragment.updateUserVoiceState( id,  ivolume,  attendeeIcon);
        }
    }

    /**
     * Conference events are accepted here and ignored; every message returns 0.
     */
    @Override
    public int OnConfevent(int message, int len, byte[] buf) {
        return 0;
    }

    public void addAttendeeIcon(AttendeeIcon attendeeIcon) {
        if (mAttendeeFragment!=null){
            mAttendeeFragment.addAttendeeIcon(attendeeIcon);
        }
    }
}
