/*
 * Lists photo albums in a popup, one MediaFolderModel per row. Each row shows the first photo as a
 * cover, the album name, its photo count, how many of its photos are in mSelectList, and a marker
 * when the album is the current one. The selection list is shared with the caller by reference
 * through setmSelectList and getmSelectList, and the counts are worked out again on every bind, so
 * a notifyDataSetChanged after the selection changes updates them.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.DisplayUtils;
import com.zalsabex.wanghuimeeting.BaseActivity;
import com.zalsabex.wanghuimeeting.model.BaseMediaModel;
import com.zalsabex.wanghuimeeting.model.MediaFolderModel;
import com.zalsabex.wanghuimeeting.utils.glide.ILoader;
import com.zalsabex.wanghuimeeting.utils.glide.WHPicLoader;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

/**
 * 弹出窗口：相册列表Adapter
 */
public class PopAlbumAdapter extends BaseListAdapter {

    // 显示图宽度
    private int mWidth;
    // 已选列表
    private ArrayList<String> mSelectList = new ArrayList<>();
    // 图片加载选项
    private ILoader.Options mOptions = null;

    private class ViewHolder {
        private ImageView ivPopPhoto;
        private TextView tvPopAlbumName;
        private TextView tvPopAlbumNum; // 相册图片数量
        private TextView tvPopAlbumSelectNum; // 相册已选图片数量
        private ImageView ivNowAlbum;
    }

    public PopAlbumAdapter(BaseActivity context, ArrayList list) {
        super(context, list);
        mWidth = DisplayUtils.dp2px(context, 100.0f);
        mOptions = ILoader.Options.defaultOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 复用视图
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pop_album, null);
            holder.ivPopPhoto = (ImageView) convertView.findViewById(R.id.iv_pop_photo);
            holder.tvPopAlbumName = (TextView) convertView.findViewById(R.id.tv_pop_album_name);
            holder.tvPopAlbumNum = (TextView) convertView.findViewById(R.id.tv_pop_album_num);
            holder.tvPopAlbumSelectNum = (TextView) convertView.findViewById(R.id.tv_pop_album_sel_num);
            holder.ivNowAlbum = (ImageView) convertView.findViewById(R.id.iv_now_album);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaFolderModel obj = (MediaFolderModel) mList.get(position);
        holder.tvPopAlbumName.setText(obj.getName());
        holder.tvPopAlbumNum.setText(obj.getPhotoList().size()
                + mContext.getResources().getString(com.R.string.act_select_image_size));
        // Counts photos whose path is in the selection; an album of 5 photos with 2 of their paths
        // selected shows the selected string, then 2, then the unit string.
        int sel_num = 0;
        for (int k = 0; k < obj.getPhotoList().size(); k++) {
            if (mSelectList.size() != 0 && mSelectList.contains(((BaseMediaModel) obj.getPhotoList().get(k)).getPath())) {
                sel_num += 1;
            }
        }
        // Empty text when nothing is selected, which also clears a count left on a recycled row.
        if (sel_num == 0) {
            holder.tvPopAlbumSelectNum.setText("");
        } else {
            holder.tvPopAlbumSelectNum.setText(mContext.getResources().getString(com.R.string.act_select_image_selected)
                    + sel_num + mContext.getResources().getString(com.R.string.act_select_image_unit));
        }
        // INVISIBLE keeps the marker's space, so text does not shift between the current album and
        // the others.
        if (obj.isSelected()) {
            holder.ivNowAlbum.setVisibility(View.VISIBLE);
        } else {
            holder.ivNowAlbum.setVisibility(View.INVISIBLE);
        }
        // Each album must hold at least one photo, because its first photo is loaded as the cover.
        WHPicLoader.getInstance().loadLocal(holder.ivPopPhoto, ((BaseMediaModel) obj.getPhotoList().get(0)).getPath(), mOptions, mWidth,
                mWidth);
        return convertView;
    }

    public ArrayList<String> getmSelectList() {
        return mSelectList;
    }

    public void setmSelectList(ArrayList<String> mSelectList) {
        this.mSelectList = mSelectList;
    }

}
