/*
 * Shows Attender entries as single text rows from listpopupwindowitem, painting the row whose id
 * equals selectID in the chat_background colour and every other row in chat_white_background.
 * setDatas swaps the list and the selection together and redraws; setSelect changes only the
 * stored id and does not redraw by itself.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.include.protobuffer.Attender;
import com.wh2007.whmeeting.R;

import java.util.List;

/**
 * 简单列表Adapter，内部之后一个TextView
 */
public class SimpleListAdapter extends BaseListAdapter {
	// 选中ID：默认为-1，表示无选中项
	private long selectID = -1; // 选中项

	// 复用视图类
	private class ViewHolder {
		TextView tvContent;
	}

	public SimpleListAdapter(Context context, List list, long select) {
		super(context, list);
		selectID = select;
	}

	public long getSelect() {
		return selectID;
	}

	public void setSelect(long select) {
		selectID = select;
	}
	
	/**
	 * Stores the given list itself, not a copy, so later changes made by the caller show up at the
	 * next redraw.
	 */
	public void setDatas(List list,long selectID){
		this.mList=list;
		this.selectID=selectID;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 复用视图
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listpopupwindowitem, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_showip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Attender attender = (Attender) mList.get(position);
		// Both branches set a background, so a recycled row never keeps a highlight from another
		// attender.
		if (selectID == attender.getId()) {
			holder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.chat_background));

		} else {
			holder.tvContent.setBackgroundColor(mContext.getResources().getColor(R.color.chat_white_background));

		}
		// Shows the attender's friend name.
		holder.tvContent.setText(((Attender) getItem(position)).getFriendname());
		return convertView;
	}
}
