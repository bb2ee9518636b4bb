/*
 * Fills a grid with emotion icons from a list of EmojiModel codes, followed by one extra cell that
 * always shows a delete icon. Every cell is a new square ImageView sized by itemWidth, which must
 * be set before the grid is drawn.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.base.msfoundation.WHLog;
import com.zalsabex.wanghuimeeting.model.EmojiModel;
import com.zalsabex.wanghuimeeting.utils.EmotionUtils;
import com.wh2007.whmeeting.R;

import java.util.List;

public class EmotionGridViewAdapter extends BaseListAdapter {

	private int itemWidth = 0;

	public EmotionGridViewAdapter(Context context, List list) {
		super(context, list);
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	// one extra cell for the delete button
	@Override
	public int getCount() {
		// For example, 20 emotions give 21 cells, and the last one is the delete button.
		return mList == null ? 0 : mList.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView ivEmotion = null;
		// With no width set, getView logs an error and returns null.
		if (itemWidth == 0) {
			WHLog.e("itemWith can not be 0!");
			return null;
		}

		// The convertView is not reused, so a new ImageView is made for every cell.
		ivEmotion = new ImageView(mContext);
		// The padding is one sixth of the width on each side. For example, a width of 120 leaves
		// an 80-pixel image area.
		ivEmotion.setPadding(itemWidth / 6, itemWidth / 6, itemWidth / 6, itemWidth / 6);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
		ivEmotion.setLayoutParams(params);
		ivEmotion.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (position == getCount() - 1) {
			ivEmotion.setImageResource(R.drawable.ic_emotion_delete);
			return ivEmotion;
		}

		int emoCode = ((EmojiModel) mList.get(position)).getCode();
		ivEmotion.setImageResource(EmotionUtils.getImgByName(1, emoCode));

		return ivEmotion;
	}

}
