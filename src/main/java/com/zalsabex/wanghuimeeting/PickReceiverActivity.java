/*
 * Lets the user pick one chat receiver from the meeting's attenders, with an "all" entry of id 0
 * at the top and the user's own entry removed. The list is rebuilt from the conference client on
 * every search edit and every 5 seconds through message 147 on the handler. Each rebuild cancels
 * the pending message before posting a new one, so only one timer is ever queued. The filtered
 * list keeps the previous selection only if that attender is still visible. A tap returns the
 * chosen attender as a one-element ReceiverModel list under "selectReceiver" with result code -1,
 * which is RESULT_OK.
 */
package com.zalsabex.wanghuimeeting;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.include.protobuffer.Attender;
import com.zalsabex.wanghuimeeting.adapter.SimpleListAdapter;
import com.zalsabex.wanghuimeeting.model.ReceiverModel;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.Iterator;

public class PickReceiverActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;
    private EditText mEtSearch;
    private Editable mSearchText = null;
    private ListView mLvReceiver;
    /**
     * Full, unfiltered attender list, refilled in place by getAttenders; searches always filter
     * from this list.
     */
    private ArrayList<Attender> mAttenders = null;
    private SimpleListAdapter mAdapter = null;

    public PickReceiverActivity() {
        super(10, "PickReceiverActivity", R.layout.activity_pick_receiver);
    }


    protected void initView() {
        mRl_ShareOrBack = (RelativeLayout) findViewById(R.id.rl_shareorback);
        mTv_ShareOrBack = (TextView) findViewById(R.id.tv_shareorback);

        mEtSearch = (EditText) findViewById(R.id.et_search);
        mLvReceiver = (ListView) findViewById(R.id.lv_receivers);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a non-empty edit is stored as the search text, but the list is refreshed on
                // every edit.
                if (!TextUtils.isEmpty(s)) {
                    mSearchText = s;
                }
                refreshReceiver();
            }
        });

        mLvReceiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list shows the filtered attenders, so resolve the position against them
                Attender attender = doSearch(mSearchText).get(position);
                ReceiverModel receiverModel = new ReceiverModel(attender.getId(), attender.getFriendname());
                ArrayList<ReceiverModel> receivers = new ArrayList<>();
                receivers.add(receiverModel);
                Intent intent = new Intent();
                intent.putExtra("selectReceiver", receivers);
                setResult(-1, intent);
                finish();
            }
        });
    }

    protected void initData() {
        // The id of the first incoming receiver becomes the initial selection; without one, a new
        // ReceiverModel supplies it.
        ArrayList<ReceiverModel> receivers = (ArrayList<ReceiverModel>) this.getIntent().getSerializableExtra("selectReceiver"); //获取初始接收者
        if (receivers == null || receivers.isEmpty()) {
            receivers = new ArrayList<>();
            receivers.add(new ReceiverModel());
        }

        getAttenders();
        ArrayList<Attender> attenders = new ArrayList<>();
        attenders.addAll(mAttenders);
        mAdapter = new SimpleListAdapter(this, attenders, receivers.get(0).getId());
        mLvReceiver.setAdapter(mAdapter);

        setAdapterDatas(attenders);
        // Starts the 5-second refresh cycle that refreshReceiver keeps rescheduling until
        // onDestroy removes it.
        mHandler.sendEmptyMessageDelayed(147, 5000);
    }

    private void refreshReceiver() {
        // Removes the pending tick so a refresh triggered by typing does not leave a second timer
        // queued.
        mHandler.removeMessages(147);

        getAttenders(); //更新联系人
        ArrayList<Attender> attenders = doSearch(mSearchText);
        setAdapterDatas(attenders);

        mHandler.sendEmptyMessageDelayed(147, 5000);
    }

    private void getAttenders() {
        IConfClient icc = mApp.getConfClient();
        ArrayList<Attender> attenders = new ArrayList<>();
        icc.getAttenderList(attenders);
        Attender attender = new Attender();
        attender.setId(0);
        attender.setFriendname(getString(com.R.string.act_menu_dst_name_all));
        attenders.add(0, attender);

        if (mAttenders == null) {
            mAttenders = new ArrayList<>();
        }
        mAttenders.clear();
        mAttenders.addAll(attenders);

        //去除自己在联系人中的id
        Iterator<Attender> iterator = mAttenders.iterator();
        Attender temp;
        while (iterator.hasNext()) {
            temp = iterator.next();
            if (temp.getId() == icc.getID()) {
                iterator.remove();
            }
        }
    }

    private ArrayList<Attender> doSearch(Editable s) {
        ArrayList<Attender> attenders = new ArrayList<>();
        attenders.clear();
        // A case-sensitive substring match on friend name; attenders without a name never match a
        // non-empty search.
        if (!TextUtils.isEmpty(s)) {
            String cs = s.toString();
            for (Attender attender2 : mAttenders) {
                if (attender2.getFriendname() != null) {
                    if (attender2.getFriendname().contains(cs)) {
                        attenders.add(attender2);
                    }
                }
            }
        } else {
            attenders.addAll(mAttenders);
        }
        return attenders;
    }

    private void setAdapterDatas(ArrayList<Attender> adapterDatas) {
        if (adapterDatas == null) {
            adapterDatas = new ArrayList<>();
        }

        long selectID = mAdapter.getSelect();
        boolean hasSelectID = false;
        for (Attender attender : adapterDatas) {
            if (attender.getId() == selectID) {
                hasSelectID = true;
            }
        }
        // If the selected attender is filtered out, for example id 42 hidden by a search, the
        // selection falls back to 0, the "all" entry.
        if(!hasSelectID) {
            selectID = 0;
        }
        mAdapter.setDatas(adapterDatas, selectID);
    }

    /**
     * Created on the looper of the thread that builds the activity, so refreshes run on that
     * thread.
     */
    protected BaseActivity.ExeHandler mHandler = new BaseActivity.ExeHandler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 147:
                    refreshReceiver();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the periodic refresh so it does not keep running against a destroyed activity.
        mHandler.removeMessages(147);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
