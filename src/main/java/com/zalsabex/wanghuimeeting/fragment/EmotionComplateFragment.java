/*
 * Builds a seven-column grid of the default emoji set in code and sizes each cell to a seventh of
 * the screen width. Taps are forwarded to the host chat screen's listener, either as a delete key
 * press or as the chosen emoji.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalsabex.wanghuimeeting.ChatActivity;
import com.zalsabex.wanghuimeeting.adapter.EmotionGridViewAdapter;
import com.zalsabex.wanghuimeeting.bean.OnEmotionItemClickListener;
import com.zalsabex.wanghuimeeting.model.EmojiModel;
import com.zalsabex.wanghuimeeting.utils.EmotionUtils;

/**
 * The emoji panel: a grid of the default emoji with a delete cell last. A tap goes to the chat
 * screen's emotion listener; the host activity must be ChatActivity.
 */
public class EmotionComplateFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final int COLUMNS = 7;

    @Override
    public View initView(LayoutInflater inflater) {
        GridView gvEmotion = new GridView(mContext);
        gvEmotion.setNumColumns(COLUMNS);
        EmotionGridViewAdapter adapter = new EmotionGridViewAdapter(mContext, EmotionUtils.getEmojiMap(EmotionUtils.DEFAULT_EMOJI));
        // For example, a 1080-pixel-wide screen gives 1080 / 7 = 154 pixels per cell, with the
        // remainder dropped by integer division.
        adapter.setItemWidth(getResources().getDisplayMetrics().widthPixels / COLUMNS);
        gvEmotion.setAdapter(adapter);
        gvEmotion.setOnItemClickListener(this);
        return gvEmotion;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnEmotionItemClickListener listener = ((ChatActivity) getActivity()).getOnEmotionItemClickListener();
        // The last cell is treated as delete, so the adapter must place it at the end. A synthetic
        // DEL key-down lets the listener handle it like a keyboard delete.
        if (position == parent.getCount() - 1) {
            listener.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            listener.addEmotionToEditText((EmojiModel) parent.getItemAtPosition(position), EmotionUtils.DEFAULT_EMOJI);
        }
    }
}
