/*
 * Chat input panel: a text field with an emoji keyboard, a receiver picker and a private toggle,
 * all reported to the host activity through SendMessageCallback. initView inflates the layout and
 * builds the EmotionKeyboard around the view given to bindToContentView. initData embeds the emoji
 * grid fragment, and onActivityCreated loads the receivers from the host. The first receiver
 * drives the label and the private toggle, and an id of 0 forces private off. The emoji grid calls
 * back through OnEmotionItemClickListener to insert emoji text or delete one character.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.DisplayUtils;
import com.zalsabex.wanghuimeeting.PickReceiverActivity;
import com.zalsabex.wanghuimeeting.bean.OnEmotionItemClickListener;
import com.zalsabex.wanghuimeeting.bean.SendMessageCallback;
import com.zalsabex.wanghuimeeting.model.EmojiModel;
import com.zalsabex.wanghuimeeting.model.ReceiverModel;
import com.zalsabex.wanghuimeeting.utils.SpanStringUtils;
import com.zalsabex.wanghuimeeting.views.EmotionKeyboard;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

public class EmotionMainFragment extends BaseFragment implements OnEmotionItemClickListener, View.OnClickListener {

    private EmotionKeyboard mEmotionKeyboard;

    private EmotionComplateFragment mComplateFragment;

    private LinearLayout mLlMain, mLlTools, mLlPrivate;
    private FrameLayout mFlContent;
    private RelativeLayout mRlReceivers;

    private TextView mTvShowReceivers;
    private ImageView mIvInc;
    private CheckBox mCbPrivate;

    private EditText mEtContent;
    private Button mBtnSend;

    /**
     * Cast from the activity in onCreate; a host that does not implement SendMessageCallback fails
     * there with ClassCastException.
     */
    private SendMessageCallback mSendMessageCall = null;
    /**
     * After onActivityCreated this list is non-null and holds at least one entry.
     */
    private ArrayList<ReceiverModel> mReceiverModels = null;
    private Intent mIntentPick;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSendMessageCall = (SendMessageCallback) getActivity();

    }

    @Override
    public View initView(LayoutInflater inflater) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_emotion, null);

        mLlMain = (LinearLayout) rootView.findViewById(R.id.ll_main);
        mFlContent = (FrameLayout) rootView.findViewById(R.id.fl_emotion_content);
        mRlReceivers = (RelativeLayout) rootView.findViewById(R.id.rl_receiver);
        mLlTools = (LinearLayout) rootView.findViewById(R.id.ll_tools);
        mLlPrivate = (LinearLayout) rootView.findViewById(R.id.ll_private);

        mTvShowReceivers = (TextView) rootView.findViewById(R.id.tv_show_receivers);
        mIvInc = (ImageView) rootView.findViewById(R.id.iv_receiver_inc);
        mCbPrivate = (CheckBox) rootView.findViewById(R.id.cb_private);
        // The check box is drawn 16sp square on its right and made non-clickable and
        // non-focusable, so taps reach the mLlPrivate row, whose handler toggles it.
        Drawable drawableCheckAuto = getResources().getDrawable(R.drawable.checkboxselector);
        drawableCheckAuto.setBounds(0, 0, DisplayUtils.sp2px(mContext, 16), DisplayUtils.sp2px(mContext, 16));
        mCbPrivate.setCompoundDrawables(null, null, drawableCheckAuto, null);
        mCbPrivate.setClickable(false);
        mCbPrivate.setFocusable(false);
        mCbPrivate.setFocusableInTouchMode(false);

        mEtContent = (EditText) rootView.findViewById(R.id.et_content);
        mBtnSend = (Button) rootView.findViewById(R.id.btn_send);


        // mShowContent must already be set through bindToContentView, because it is handed to the
        // builder here.
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(rootView.findViewById(R.id.ll_emotion_layout))//buikeboard显示layout的
                .bindToContent(mShowContent)//buikeboard显示layout的父view
                .bindToEditText(mEtContent)//编辑框
                .bindToEmotionButton(rootView.findViewById(R.id.iv_show_emoji))//表情按钮
                .build();

        initListener();

        return rootView;
    }

    private void initListener() {
        mRlReceivers.setOnClickListener(this);
        mLlPrivate.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Empty text disables send and switches to the unable background, so the button
                // never sends an empty string.
                if (TextUtils.isEmpty(content)) {
                    mBtnSend.setEnabled(false);
                    mBtnSend.setBackgroundResource(R.drawable.shape_bg_button_reply_unable);
                } else {
                    mBtnSend.setEnabled(true);
                    mBtnSend.setBackgroundResource(R.drawable.shape_bg_button_reply);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The grid is placed into this fragment's fl_emotion_content container through the
        // activity's fragment manager.
        mComplateFragment = new EmotionComplateFragment();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fl_emotion_content, mComplateFragment);
        fragmentTransaction.commit();

        // Send starts disabled for the empty field; afterTextChanged keeps it in step from then
        // on.
        mBtnSend.setEnabled(false);
        mBtnSend.setBackgroundResource(R.drawable.shape_bg_button_reply_unable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty list from the host is replaced by one default ReceiverModel, so get(0)
        // below always has an element.
        mReceiverModels = mSendMessageCall.getReceivers();
        if (mReceiverModels == null || mReceiverModels.isEmpty()) {
            mReceiverModels = new ArrayList<>();
            mReceiverModels.add(new ReceiverModel());
        }
        mTvShowReceivers.setText(mReceiverModels.get(0).getName());

        // There is no else branch here, so a non-zero id leaves the toggle as the layout defines
        // it.
        if (mReceiverModels.get(0).getId() == 0) {
            mCbPrivate.setChecked(false);
            mSendMessageCall.setPrivate(false);
            mLlPrivate.setEnabled(false);
            mCbPrivate.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_receiver:
                // Request code 0 matches the case read back in onActivityResult, and the current
                // list goes out under "selectReceiver".
                mIntentPick = obtainIntent(10, PickReceiverActivity.class);
                mIntentPick.putExtra("selectReceiver", mReceiverModels);
                startActivityForResult(mIntentPick, 0);
                break;
            case R.id.ll_private:
                // The check box ignores clicks itself, so the row flips it by hand and mirrors the
                // new value to the host.
                if (mCbPrivate.isChecked()) {
                    mCbPrivate.setChecked(false);
                    mSendMessageCall.setPrivate(false);
                } else {
                    mCbPrivate.setChecked(true);
                    mSendMessageCall.setPrivate(true);
                }
                break;
            case R.id.btn_send:
                // Sends the raw text, with emoji names as plain text. Clearing the field
                // afterwards also disables send through the watcher.
                String content = mEtContent.getText().toString();
                String newText = mEtContent.getText().toString();
                mSendMessageCall.sendChatMsg(content);
                mEtContent.setText("");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request 0 and non-null data updates the receivers; a cancelled pick
        // keeps the current list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<ReceiverModel> receiverModels = (ArrayList<ReceiverModel>) data.getSerializableExtra("selectReceiver");
                        setSelectReceivers(receiverModels);
                    }
                    break;
            }
        }
    }

    /**
     * Copies the picked list into mReceiverModels instead of swapping the reference, and passes
     * the picked list itself to the host. Expects a non-empty list, since get(0) is read after the
     * copy.
     */
    public void setSelectReceivers(ArrayList<ReceiverModel> receiverModels) {
        if (receiverModels != null) {
            mReceiverModels.clear();
            mReceiverModels.addAll(receiverModels);
            mTvShowReceivers.setText(mReceiverModels.get(0).getName());
            mSendMessageCall.setReceivers(receiverModels);

            // Unlike onActivityCreated, a non-zero id here re-enables the toggle and keeps its
            // checked state, so private becomes available again.
            if (mReceiverModels.get(0).getId() == 0) {
                mCbPrivate.setChecked(false);
                mSendMessageCall.setPrivate(false);
                mLlPrivate.setEnabled(false);
                mCbPrivate.setEnabled(false);
            } else {
                mLlPrivate.setEnabled(true);
                mCbPrivate.setEnabled(true);
            }
        }
    }

    /**
     * 点击空白区域,隐藏输入法或表情键盘
     */
    public void hideInputOrEmoji() {
        // The soft keyboard is hidden only when interceptBackPress returns false and
        // isSoftInputShown reports it visible.
        if (!mEmotionKeyboard.interceptBackPress()) {
            if (mEmotionKeyboard.isSoftInputShown()) {
                mEmotionKeyboard.hideSoftInput();
            }
        }
    }

    /**
     * 判断点击的是否是键盘区域,如果不是则隐藏键盘
     */
    public boolean isShouldHideInput(MotionEvent ev) {
        // Compares the touch point with mLlMain's window bounds; edges count as outside because
        // the comparisons are strict. Example: a 1080x400 layout at (0, 800) gives left 0, top
        // 800, right 1080, bottom 1200, so a touch at y 500 returns true.
        if (mLlMain != null) {
            int[] leftTop = {0, 0};
            //获取主布局当前的location位置
            mLlMain.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + mLlMain.getHeight();
            int right = left + mLlMain.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * 外部设置，一定调用
     *
     * @param contentView 内容View
     */
    public void bindToContentView(View contentView) {
        // Must run before initView, which passes this view to the EmotionKeyboard builder.
        this.mShowContent = contentView;
    }

    /**
     * 外部调用，一定要调用这个方法
     */
    public boolean isInterceptBackPress() {
        // Uses mEmotionKeyboard, so it only works after initView.
        return mEmotionKeyboard.interceptBackPress();
    }

    private View mShowContent;
    @Override
    public void dispatchKeyEvent(KeyEvent event) {
        // Ignores the given event and always sends a DEL key-down to the field, deleting one
        // character before the cursor or the selection.
        mEtContent.dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void addEmotionToEditText(EmojiModel emojiModel, int emoType) {
        // Inserts the emoji name at the cursor, reconverts the whole text to spans at the field's
        // text size, and moves the cursor past the name. Because the full string is reconverted,
        // earlier names become images again too. Example: text "ab", cursor 1 and a name of length
        // 4 give length 6 and cursor 5.
        int curPosition = mEtContent.getSelectionStart();
        StringBuilder sb = new StringBuilder(mEtContent.getText().toString());
        sb.insert(curPosition, emojiModel.getName());

        SpannableStringBuilder s = SpanStringUtils.getEmotionContent(mContext, sb.toString(), emoType, (int) mEtContent.getTextSize());

        mEtContent.setText(s);
        mEtContent.setSelection(emojiModel.getName().length() + curPosition);
    }
}
