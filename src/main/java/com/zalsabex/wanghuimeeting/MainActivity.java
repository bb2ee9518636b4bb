/*
 * Shows the room list screen after login and greets the user by name. The room list is added as a
 * fragment into ll_roomlist. Every exit path — back button, back key, or a failed check in
 * onResume — goes through exitActivity. That method disconnects and drops the conference client
 * only while the screen is shown, then finishes.
 */
package com.zalsabex.wanghuimeeting;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.wanghuimeeting.fragment.RoomListFragment;
import com.zalsabex.wanghuimeeting.utils.ClipCheckUtil;
import com.wh2007.whmeeting.R;

public class MainActivity extends BaseActivity {
    private RoomListFragment mRoomListFragment = null;

    public MainActivity() {
        super(4, "MainActivity", R.layout.activity_assembled);
    }

    protected void initView() {
        Button btn_back = (Button) findViewById(R.id.btn_back);
        TextView tv_friendname = (TextView) findViewById(R.id.tv_friendlyname);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        switch (0) {
            case 3003:
                tv_title.setText(getString(com.R.string.xml_act_assembled_welcome_xietongjiaoyu));
                break;
            default:
                break;
        }

        if (mApp.getConfClient() != null) {
            String userFrindName = mApp.getConfClient().getFriendname();
            if (null != userFrindName) {
                // Names longer than 6 characters are cut to their first 6 and shown in 12sp with
                // "..." appended. An 8-character name, for example, shows 6 characters and the
                // ellipsis.
                if (userFrindName.length() > 6) {
                    String split_friendname = userFrindName.substring(0, 6);
                    tv_friendname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    tv_friendname.setText(getString(com.R.string.act_main_welcome) + "," + split_friendname + "...");
                } else {
                    tv_friendname.setText(getString(com.R.string.act_main_welcome) + "," + userFrindName);
                }
            }
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exitActivity();
            }
        });
    }

    @Override
    protected void initViewAfterOnCreate() {
        mRoomListFragment = new RoomListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.ll_roomlist, mRoomListFragment);
        transaction.commit();
    }

    @Override
    protected void initData() {
    }

    public void exitActivity() {
        // The client is torn down only when the screen is marked as shown; the activity finishes
        // in either case.
        if (getActivityShowFlag()) {
            if (null != mApp.getConfClient()) {
                mApp.getConfClient().disconnect();
            }
            mApp.destoryConfClient();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the check fails, the user is logged out through the same path as pressing back.
        if (ClipCheckUtil.checkClip(this)) {
            exitActivity();
        }
    }
}
