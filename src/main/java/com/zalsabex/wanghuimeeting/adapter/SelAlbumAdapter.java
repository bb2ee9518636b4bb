/*
 * Fills a photo grid with BaseMediaModel items, inflating a new item_gv_sel_img view for every
 * position instead of reusing one. Each cell is sized to a third of the screen width less fixed
 * gaps, the photo is loaded at that size, and a tap passes the image view, carrying the item in
 * its tag, and the position to onCustomClickListener. The selection list, mode and selected
 * position are kept through setters and getters, and updateItem hides the check mark of an
 * on-screen cell through the GridView given to setGridView.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.msfoundation.WHLog;
import com.base.util.DisplayUtils;
import com.zalsabex.wanghuimeeting.BaseActivity;
import com.zalsabex.wanghuimeeting.model.BaseMediaModel;
import com.zalsabex.wanghuimeeting.utils.glide.ILoader;
import com.zalsabex.wanghuimeeting.utils.glide.WHPicLoader;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片GridView列表，具体项Adapter
 */
public class SelAlbumAdapter extends BaseListAdapter {

	// 照片的单击事件接口
	public interface PhotoClickCallBack {
		public void onPhotoClick();
	}

	private PhotoClickCallBack mCallBack;
	// 显示图宽度
	private int mWidth;
	// 已选照片列表
	private List<String> mSelectedPhotos = new ArrayList<String>();
	// 选择模式
	private int mSelectMode = 1;
	// 最大照片张数
	private int mMaxNum = 9;
	// 选中Position
	private int mSelectPos = -1; // 默认为-1，无选中项
	// GridView
	private GridView mGridView; // 用于动态外部刷新
	//
	private ILoader.Options mOptions = null;
	// 拍照按钮的单击事件，Tag中存放位置
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view's tag must be a value whose string form is an integer position, or
			// Integer.valueOf throws; only iv_takephoto is passed on.
			int position = Integer.valueOf(v.getTag().toString());
			switch (v.getId()) {
			case R.id.iv_takephoto:
				if (onCustomClickListener != null) {
					onCustomClickListener.onCustomerListener(v, position);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 复用视图类
	 */
	private class ViewHolder {
		ImageView ivTakePhoto;
		ImageView ivPhotoBg;
		ImageView ivAlbumImg;
		ImageView ivCheck;
	}

	public SelAlbumAdapter(BaseActivity context, ArrayList list) {
		super(context, list);

		// Screen width in pixels, the base for the cell size below.
		mWidth = DisplayUtils.getScreenWidthPixels(context);
		mOptions = ILoader.Options.defaultOptions();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每次都新建视图，不复用
		ViewHolder holder = null;
		BaseMediaModel item = (BaseMediaModel) mList.get(position);
		if (true) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gv_sel_img, null);
			holder.ivTakePhoto = (ImageView) convertView.findViewById(R.id.iv_takephoto);
			holder.ivPhotoBg = (ImageView) convertView.findViewById(R.id.iv_photo_bg);
			holder.ivAlbumImg = (ImageView) convertView.findViewById(R.id.iv_album_img);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 动态设置View宽、高
		float gap = 12.0f, space = 8.0f;
		// gap and space are taken as pixels; on a 1080-pixel screen, (1080 - 40) / 3 = 346.67,
		// which is truncated to 346.
		int w = (int) ((float) (mWidth - (gap + space) * 2) / 3f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
		holder.ivTakePhoto.setLayoutParams(params);
		holder.ivAlbumImg.setLayoutParams(params);
		holder.ivPhotoBg.setLayoutParams(params);

		// The check mark and the camera button are hidden, so every cell shows only the photo over
		// its background.
		holder.ivCheck.setVisibility(View.GONE);
		holder.ivTakePhoto.setVisibility(View.GONE);
		holder.ivAlbumImg.setVisibility(View.VISIBLE);
		holder.ivPhotoBg.setVisibility(View.VISIBLE);
		WHPicLoader.getInstance().loadLocal(holder.ivAlbumImg, item.getPath(), mOptions, w, w);
		final ViewHolder holder1 = holder;
		holder.ivAlbumImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is put in the image view's tag so the listener can get the photo from
				// the view it receives.
				holder1.ivAlbumImg.setTag(item);
				// onCustomClickListener must be set before any image is tapped, since it is called
				// here without a null check.
				onCustomClickListener.onCustomerListener(holder1.ivAlbumImg, position);
			}
		});

		return convertView;
	}

	public void setCallBack(PhotoClickCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public List<String> getSelectedPhotos() {
		return mSelectedPhotos;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the argument do not
	 * affect it; getSelectedPhotos, however, returns that internal list itself.
	 */
	public void setSelectedPhotos(List<String> mSelectedPhotos) {
		this.mSelectedPhotos.clear();
		this.mSelectedPhotos.addAll(mSelectedPhotos);
	}

	public int getSelectMode() {
		return mSelectMode;
	}

	public void setSelectMode(int mSelectMode) {
		this.mSelectMode = mSelectMode;
	}

	/**
	 * 
	 * 动态更新图片的角标显示
	 * 
	 * @param index
	 */
	private void updateItem(int index) {
		// Does nothing for -1 or before setGridView has been called.
		if (index != -1 && mGridView != null) {
			int visiblePosition = mGridView.getFirstVisiblePosition();
			WHLog.i("first", visiblePosition + "");
			WHLog.i("now", index + "");
			// Turns the adapter index into a child index; with first visible position 6, index 8
			// is child 2, and a cell that is off screen gives null and is skipped.
			View view = mGridView.getChildAt(index - visiblePosition);
			if (view != null) {
				((ImageView) view.findViewById(R.id.iv_check)).setVisibility(View.GONE);
			}

		}

	}

	public void setGridView(GridView mGridView) {
		this.mGridView = mGridView;
	}

	public void setSelect_position(int position) {
		this.mSelectPos = position;
	}

}
