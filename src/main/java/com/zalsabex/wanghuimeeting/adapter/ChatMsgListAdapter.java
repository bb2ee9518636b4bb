/*
 * Binds chat entries to a single row layout that holds two kinds of content. Notice entries
 * (isMessage) show centred text, with a date line at the first row or after a gap of more than
 * 60000 build-time units from the previous entry. Chat entries fill either the right side for the
 * user's own messages or the left side for others. The text is passed through SpanStringUtils for
 * emotion images, and the long-click listener from the constructor is attached. The entry is
 * stored in the visible content view's tag so the listener can tell which message was pressed. The
 * list, inflater, context and getItem come from BaseListAdapter.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.zalsabex.wanghuimeeting.utils.SpanStringUtils;
import com.wh2007.whmeeting.R;

import java.util.List;

public class ChatMsgListAdapter extends BaseListAdapter {

    /**
     * Records the position most recently bound by getView. This is the last row drawn, not
     * necessarily the end of the list.
     */
    private int lastPosition = 0;
    private View.OnLongClickListener onLongClickListener;

    public ChatMsgListAdapter(Context context, List list, View.OnLongClickListener onLongClickListener) {
        super(context, list);
        this.onLongClickListener = onLongClickListener;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chat_msg_text, null);
            viewHolder = new ViewHolder();
            viewHolder.llTitle = (LinearLayout) convertView.findViewById(R.id.ll_title);
            viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            viewHolder.llMessage = (LinearLayout) convertView.findViewById(R.id.ll_message);
            viewHolder.tvTitleLeft = (TextView) convertView.findViewById(R.id.tv_title_left);
            viewHolder.tvTitleRight = (TextView) convertView.findViewById(R.id.tv_title_right);
            viewHolder.tvContentLeft = (TextView) convertView.findViewById(R.id.tv_content_left);
            viewHolder.tvContentRight = (TextView) convertView.findViewById(R.id.tv_content_right);
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three sections are hidden before binding because recycled rows still show the
        // previous entry's layout.
        viewHolder.llTitle.setVisibility(View.GONE);
        viewHolder.rlContent.setVisibility(View.GONE);
        viewHolder.llMessage.setVisibility(View.GONE);

        ChatMsgModel chatMessage = (ChatMsgModel) getItem(position);

        // Click listeners and tags are cleared so a recycled row cannot report the message it
        // showed before.
        viewHolder.tvContentLeft.setOnClickListener(null);
        viewHolder.tvContentRight.setOnClickListener(null);
        viewHolder.tvContentRight.setTag(null);
        viewHolder.tvContentLeft.setTag(null);

        if (chatMessage.isMessage()) {
            viewHolder.llTitle.setVisibility(View.GONE);
            viewHolder.rlContent.setVisibility(View.GONE);
            viewHolder.llMessage.setVisibility(View.VISIBLE);

            viewHolder.tvDate.setVisibility(View.GONE);
            viewHolder.tvDate.setText("");
            viewHolder.tvMessage.setText("");
            boolean need2showDate = false;

            if (position == 0) {
                if (chatMessage.isMessage()) {
                    need2showDate = true;
                }
            }
            // The gap is measured from the entry just above. For example, build times 100000 and
            // then 170000 give a gap of 70000, which is over 60000, so the date line appears.
            if (position > 0) {
                ChatMsgModel previousChatMsg = (ChatMsgModel) getItem(position - 1);
                long tsDiff = chatMessage.getBuildTime() - previousChatMsg.getBuildTime();
                if (tsDiff > 60 * 1000 && chatMessage.isMessage()) {
                    need2showDate = true;
                }
            }
            if (need2showDate) {
                viewHolder.tvDate.setVisibility(View.VISIBLE);
                viewHolder.tvDate.setText(chatMessage.getDate());
            }
            viewHolder.tvMessage.setText(chatMessage.getMsgContent());

        } else {
            viewHolder.llTitle.setVisibility(View.VISIBLE);
            viewHolder.rlContent.setVisibility(View.VISIBLE);
            viewHolder.llMessage.setVisibility(View.GONE);

            viewHolder.tvTitleLeft.setVisibility(View.GONE);
            viewHolder.tvContentLeft.setVisibility(View.GONE);
            viewHolder.tvTitleRight.setVisibility(View.GONE);
            viewHolder.tvContentRight.setVisibility(View.GONE);

            if (chatMessage.isOwn()) {
                viewHolder.tvTitleRight.setVisibility(View.VISIBLE);
                viewHolder.tvTitleRight.setText(chatMessage.getTitle());
                viewHolder.tvContentRight.setVisibility(View.VISIBLE);
                // The emotion content is sized from the text view's current text size, so the
                // emotion images match the font.
                viewHolder.tvContentRight.setText((SpanStringUtils.getEmotionContent(mContext, chatMessage.getsText(), 1, (int) (viewHolder.tvContentRight.getTextSize()))));
                viewHolder.tvContentRight.setOnLongClickListener(onLongClickListener);
                // The long-click listener reads this tag to find which message was pressed.
                viewHolder.tvContentRight.setTag(chatMessage);
            } else {
                viewHolder.tvTitleLeft.setVisibility(View.VISIBLE);
                viewHolder.tvTitleLeft.setText(chatMessage.getTitle());
                viewHolder.tvContentLeft.setVisibility(View.VISIBLE);
                viewHolder.tvContentLeft.setText(SpanStringUtils.getEmotionContent(mContext, chatMessage.getsText(), 1, (int) (viewHolder.tvContentLeft.getTextSize())));
                viewHolder.tvContentLeft.setOnLongClickListener(onLongClickListener);
                viewHolder.tvContentLeft.setTag(chatMessage);
            }
        }
        lastPosition = position;
        return convertView;
    }

    private static class ViewHolder {

        LinearLayout llTitle;
        RelativeLayout rlContent;
        LinearLayout llMessage;

        TextView tvContentLeft;
        TextView tvTitleLeft;
        TextView tvContentRight;
        TextView tvTitleRight;
        TextView tvMessage;
        TextView tvDate;
    }

}
