/*
 * Renders each resolution model into the platform's single-choice row layout, reusing rows the
 * list hands back.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zalsabex.wanghuimeeting.model.VideoResolutionModel;

import java.util.List;

/**
 * Resolution list: one "WxH" row each, checked when the row is selected.
 */
public class VideoListAdapter extends BaseListAdapter {

    public VideoListAdapter(Context context, List<VideoResolutionModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no view to recycle; recycled rows are fully
        // rebound below.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        VideoResolutionModel model = (VideoResolutionModel) mList.get(position);
        CheckedTextView tvResolution = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        tvResolution.setText(model.toString());
        // The check state is read from the model every time, so a recycled row never keeps the
        // previous item's check mark.
        tvResolution.setChecked(model.isSelect());
        return convertView;
    }
}
