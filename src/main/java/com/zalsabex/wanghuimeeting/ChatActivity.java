/*
 * Shows the meeting chat history and sends new chat messages, with an emoji and input panel
 * fragment docked below the list. The history list and the real sending belong to the MenuActivity
 * registered at index 2: this screen shows that activity's list and appends to it directly. It
 * hands each message back through ChatMsgCallback. Incoming traffic arrives through
 * onHandleChatMessage and onHandleNotification, which only refresh once initData has bound the
 * adapter. Receivers come from the launching intent, a long press on another person's message or
 * the panel, and the first receiver decides the target of the next send.
 */
package com.zalsabex.wanghuimeeting;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.base.include.protobuffer.Attender;
import com.zalsabex.wanghuimeeting.adapter.ChatMsgListAdapter;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.OnEmotionItemClickListener;
import com.zalsabex.wanghuimeeting.bean.SendMessageCallback;
import com.zalsabex.wanghuimeeting.fragment.EmotionMainFragment;
import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.zalsabex.wanghuimeeting.model.ReceiverModel;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class ChatActivity extends BaseActivity implements SendMessageCallback,
        View.OnLongClickListener {

    private Button mBtnBack;
    private ListView mLvContent = null;
    private ChatMsgListAdapter mAdapter = null;
    /**
     * The same list object returned by getHistoryMsgs, so entries appended here or by MenuActivity
     * show up in both places.
     */
    private LinkedList<ChatMsgModel> msgModels = null;
    /**
     * Index 0 is the direct target used by sendChatMsg; the remaining entries only matter for
     * private sends.
     */
    private ArrayList<ReceiverModel> mReceivers = null;
    private ChatMsgCallback mChatMsgCallback;

    public ChatActivity() {
        super(9, "ChatActivity", R.layout.activity_chat);
    }

    private EmotionMainFragment mEmotionMainFragment;
    private boolean mIsPrivate = false;
    /**
     * Becomes true only after the adapter is attached, so messages delivered before initData are
     * ignored instead of touching a null list.
     */
    private boolean mReady2Refresh = false;

    protected void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mLvContent = (ListView) findViewById(R.id.lv_content);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
    }

    @Override
    protected void initViewAfterOnCreate() {
        initEmotionMainFragment();
    }

    protected void initData() {
        // The cast assumes the activity stored at index 2 is the MenuActivity, which owns the
        // history and the network send.
        MenuActivity menuActivity = (MenuActivity) mApp.getActivity(2);
        mChatMsgCallback = menuActivity;

        msgModels = mChatMsgCallback.getHistoryMsgs();
        mAdapter = new ChatMsgListAdapter(this, msgModels, this);
        mLvContent.setAdapter(mAdapter);
        mReady2Refresh = true;
        // Jumps straight to the newest message when the screen opens.
        mLvContent.setSelection(msgModels.size() - 1);

        //添加默认接收者
        mReceivers = new ArrayList<>();
        ReceiverModel receiverModel = (ReceiverModel) getIntent().getSerializableExtra("selectReceiver");
        if (receiverModel != null) {
            mReceivers.add(receiverModel);
        } else {
            // Keeps mReceivers non-empty after initData, so sendChatMsg always finds a first
            // receiver unless setReceivers empties it.
            ReceiverModel newReceiver = new ReceiverModel();
            mReceivers.add(newReceiver);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMsgModel item = (ChatMsgModel) v.getTag();
        // Only messages from other people can be picked as a reply target; long presses on one's
        // own messages are not consumed.
        if (item != null && !item.isOwn()) {
            if (mEmotionMainFragment != null) {
                ArrayList<ReceiverModel> receiverModels = new ArrayList<>();
                IConfClient icc = mApp.getConfClient();
                // Prefers the attender's current friend name from the conference client and falls
                // back to the name stored on the message.
                if (icc == null) {
                    receiverModels.add(new ReceiverModel(item.getOpID(), item.getOpName()));
                } else {
                    Attender attender = icc.getAttenderByid(item.getOpID());
                    if (attender == null) {
                        receiverModels.add(new ReceiverModel(item.getOpID(), item.getOpName()));
                    } else {
                        receiverModels.add(new ReceiverModel(item.getOpID(), attender.getFriendname()));
                    }
                }

                mEmotionMainFragment.setSelectReceivers(receiverModels);
                // Returning true consumes the long press so no normal click follows it.
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化底部面板
     */
    public void initEmotionMainFragment() {
        //替换fragment
        //创建修改实例
        mEmotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, null);
        // Bound before the transaction so the fragment already knows the list it resizes against
        // when it is attached.
        mEmotionMainFragment.bindToContentView(mLvContent);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_emoji, mEmotionMainFragment);
        transaction.commit();
    }

    public void onHandleChatMessage(ChatMsgModel msgModel) {
        if (!mReady2Refresh || mAdapter == null) {
            return;
        } else if (!getActivityShowFlag()) {
            mCount++;
            mAdapter.notifyDataSetChanged();
            return;
        } else {
            mAdapter.notifyDataSetChanged();

            // Auto-scrolls only when the adapter's last position equals the final index, so a user
            // reading older messages is not pulled away.
            if (mAdapter.getLastPosition() == (msgModels.size() - 1)) {
                mLvContent.smoothScrollToPosition(msgModels.size() - 1);
            }
        }
    }

    public void onHandleNotification(ChatMsgModel msgModel) {
        if (!mReady2Refresh || mAdapter == null) {
            return;
        } else {
            mAdapter.notifyDataSetChanged();

            if (mAdapter.getLastPosition() == (msgModels.size() - 1)) {
                mLvContent.smoothScrollToPosition(msgModels.size() - 1);
            }
        }
    }

    @Override
    public void move2Bottom() {
        if (mLvContent != null && msgModels != null && !msgModels.isEmpty()) {
            mLvContent.setSelection(msgModels.size() - 1);
        }
    }

    @Override
    public void sendChatMsg(String msgString) {
        IConfClient icc = mApp.getConfClient();
        if (icc != null) {
            // A sender without the "chat" privilege gets a toast and nothing is queued.
            boolean isAble2Chat = icc.allowUserOperPrivsEx(icc.getID(), "chat");
            if (!isAble2Chat) {
                showToast(getString(com.R.string.act_chat_no_right_to_send_text));
            } else {
                //1.动态准备参数并生成ChatMsgModel
                long opid = icc.getID(); //当前用户ID
                // Example: private mode with receivers [7, 9] gives dstid 7, notAll true and IDs
                // [7, 9]. With an empty list, dstid stays 0 and notAll is forced false, so the
                // send goes to everyone.
                long dstid = 0;
                boolean notAll = mIsPrivate;
                if (mReceivers != null && !mReceivers.isEmpty()) {
                    dstid = mReceivers.get(0).getId();
                } else if (notAll) {
                    notAll = false;
                }

                ArrayList<Long> IDs = null;
                if (notAll) {
                    IDs = new ArrayList<>();
                    for (ReceiverModel receiver : mReceivers) {
                        IDs.add(receiver.getId());
                    }
                }

                // When no attender has dstid, including 0, the label falls back to the "all"
                // string.
                Attender dst = icc.getAttenderByid(dstid);
                String dstName;
                if (dst == null) {
                    dstName = getString(com.R.string.act_menu_dst_name_all);
                } else {
                    dstName = dst.getFriendname();
                }

                String opName = getString(com.R.string.act_menu_dst_name_me);
                ChatMsgModel chatMsgModel = new ChatMsgModel(opid, dstid, notAll, msgString, true, notAll ? IDs : null);
                chatMsgModel.parseMsg(opName, dstName);

                //2.发送
                msgModels.addLast(chatMsgModel);
                mAdapter.notifyDataSetChanged();
                mLvContent.setSelection(msgModels.size() - 1);

                mChatMsgCallback.sendChatMsg(chatMsgModel);
            }
        }
    }

    @Override
    public void getAttenders(ArrayList<Attender> out_attenders) {
        if (mApp == null)
            return;

        IConfClient icc = mApp.getConfClient();
        if (null == icc) {
            return;
        }
        icc.getAttenderList(out_attenders);

        if (out_attenders == null)
            return;
        // A synthetic attender with id 0 is put at the front to stand for "everyone".
        Attender attender = new Attender();
        attender.setId(0);
        attender.setFriendname(getString(com.R.string.xml_act_chat_all));
        out_attenders.add(0, attender);
    }

    @Override
    public void setPrivate(boolean isPrivate) {
        mIsPrivate = isPrivate;
    }

    @Override
    public void setReceivers(ArrayList<ReceiverModel> receivers) {
        // Replaced in place so the list object used by sendChatMsg stays the same.
        mReceivers.clear();
        mReceivers.addAll(receivers);
    }

    @Override
    public ArrayList<ReceiverModel> getReceivers() {
        // Returns a copy, so callers cannot change this activity's receivers.
        ArrayList<ReceiverModel> receivers = new ArrayList<>();
        receivers.addAll(mReceivers);
        return receivers;
    }

    public OnEmotionItemClickListener getOnEmotionItemClickListener() {
        return mEmotionMainFragment;
    }

    @Override
    public void onBackPressed() {
        // Lets the panel consume the back press first; only otherwise does the activity close.
        if (mEmotionMainFragment.isInterceptBackPress()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    private int mCount = 0;

    @Override
    protected void onStart() {
        super.onStart();
        mCount = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取触摸动作，如果ACTION_DOWN，切换布局显示状态
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // With no panel yet, a down event is dropped entirely and never reaches the window.
            if (mEmotionMainFragment == null) {
                return false;
            } else if (mEmotionMainFragment.isShouldHideInput(ev)) {
                mEmotionMainFragment.hideInputOrEmoji();
            }
        }
        //必须，重加载代码！！
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
