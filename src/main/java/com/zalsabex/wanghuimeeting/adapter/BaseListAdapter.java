/*
 * Shared adapter base holding the context, the backing list, an inflater built from the context
 * and an optional click listener. It answers count, item and id from that list, and subclasses
 * supply getView.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zalsabex.wanghuimeeting.bean.OnCustomListener;

import java.util.List;

/**
 * Base of the list adapters over a plain List. The item id is the position, so callers use the
 * id of a click as an index into their list.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List mList;
    protected LayoutInflater mInflater;
    /**
     * Set through setOnCustomClickListener; it stays null if nothing registers.
     */
    protected OnCustomListener onCustomClickListener;

    public BaseListAdapter(Context context, List list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnCustomClickListener(OnCustomListener onCustomClickListener) {
        this.onCustomClickListener = onCustomClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
