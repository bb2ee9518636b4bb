/*
 * Lets the user browse device photos in a grid and switch between photo folders through a popup
 * list. initView checks that external storage is mounted, shows a loading dialog and starts an
 * AsyncTask that fills mFolderMap in the background. Its onPostExecute fills the grid from the
 * all-photos folder and builds mFolders with that folder first. The popup is built lazily on first
 * open. Picking a folder there clears mPhotoLists, refills it in place and notifies the grid
 * adapter. Tapping a thumbnail opens GalleryActivity with just that photo.
 */
package com.zalsabex.wanghuimeeting;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.R;
import com.base.util.DisplayUtils;
import com.base.util.ResValue;
import com.zalsabex.wanghuimeeting.adapter.PopAlbumAdapter;
import com.zalsabex.wanghuimeeting.adapter.SelAlbumAdapter;
import com.zalsabex.wanghuimeeting.bean.OnCustomListener;
import com.zalsabex.wanghuimeeting.model.BaseMediaModel;
import com.zalsabex.wanghuimeeting.model.MediaFolderModel;
import com.zalsabex.wanghuimeeting.utils.DialogUtil;
import com.zalsabex.wanghuimeeting.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class SelectImageActivity extends BaseActivity implements View.OnClickListener, OnCustomListener {
    private static final String TAG             = "SelImageActivity";
    public static final String KEY_RESULT       = "picker_result";
    public static final int MODE_SINGLE         = 0;
    public static final int MODE_MULTI          = 1;
    /**
     * Resolved once when the class loads, and used as the map key that picks out the all-photos
     * folder among those returned by PhotoUtils.getPhotos.
     */
    private static final String ALL_PHOTO       = ResValue.getString(R.string.act_select_image_all_photo);

    private TextView mTvRight;
    private Button mBtnBack;

    /**
     * Backing list for the grid adapter; a folder change clears and refills this same list, then
     * notifies the adapter.
     */
    private ArrayList<BaseMediaModel> mPhotoLists   = new ArrayList<>();

    /**
     * Handed to both the grid and popup adapters; nothing in this class adds entries to it.
     */
    private ArrayList<String> mSelectList           = new ArrayList<>();
    private TextView mTvAlbum;
    private TextView mTvOtherAlbum;
    private GridView mGvPhoto;
    private LinearLayout mLlSelectAlbum;
    private ProgressDialog mProgressDialog;
    /**
     * Assigned on the background thread in doInBackground and read on the main thread in
     * getPhotosSuccess, which AsyncTask runs only after the background work completes.
     */
    private Map<String, MediaFolderModel> mFolderMap;
    private PopupWindow mPopAlbum;
    private PopAlbumAdapter mAdapterPopAlbum;
    /**
     * Folder list shown in the popup, with the all-photos folder moved to index 0.
     */
    private ArrayList<MediaFolderModel> mFolders = new ArrayList<>();
    private SelAlbumAdapter mAdapterAlbum;
    private View mViewLine;

    private int mSelectMode         = MODE_SINGLE;
    private ListView mLvOtherAlbum;
    /**
     * Stays -1 until loading finishes, then holds the index in mFolders of the folder shown in the
     * grid.
     */
    private int selectAlbum                     = -1;


    public SelectImageActivity() {
        super(13, "SelectImageActivity", com.wh2007.whmeeting.R.layout.activity_select_image);
    }

    @Override
    protected void initView() {
        mTvRight = (TextView) findViewById(com.wh2007.whmeeting.R.id.tv_enter);
        mBtnBack = (Button) findViewById(com.wh2007.whmeeting.R.id.btn_back);
        mViewLine = findViewById(com.wh2007.whmeeting.R.id.v_line);

        mGvPhoto = (GridView) findViewById(com.wh2007.whmeeting.R.id.gv_photo);

        mTvAlbum = (TextView) findViewById(com.wh2007.whmeeting.R.id.tv_album);
        mTvOtherAlbum = (TextView) findViewById(com.wh2007.whmeeting.R.id.tv_other_album);
        mLlSelectAlbum = (LinearLayout) findViewById(com.wh2007.whmeeting.R.id.ll_select_album);

        mBtnBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mTvOtherAlbum.setOnClickListener(this);

        // With a count of zero the next button starts dimmed and disabled.
        refreshNext(0);
        // Without mounted storage only a toast is shown, so no task runs and the grid and folder
        // list stay empty.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            showToast(getString(R.string.act_select_image_no_sd));
        } else {
            mProgressDialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.act_select_image_loading));
            mProgressDialog.show();
            // The task is a single field instance, and an AsyncTask can be executed only once, so
            // this depends on initView running once per activity.
            getPhotosTask.execute();
        }

    }


    private AsyncTask getPhotosTask = new AsyncTask() {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the assignment happens off the main thread; all view updates wait for
            // onPostExecute.
            mFolderMap = PhotoUtils.getPhotos(getApplicationContext());
            return null;

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread, so the adapters and views can be touched there.
            getPhotosSuccess();
        }
    };

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.wh2007.whmeeting.R.id.btn_back:
                finish();
                break;
            case com.wh2007.whmeeting.R.id.tv_other_album:
                showPop();
                break;
            // The strip inside the popup layout; its listener is attached in toggleFolderList, so
            // tapping it closes the popup.
            case com.wh2007.whmeeting.R.id.v_pop_line:
                if (mPopAlbum != null)
                    mPopAlbum.dismiss();
                break;
        }
    }

    @Override
    public void onCustomerListener(View v, int position) {
        switch (v.getId()) {
            case com.wh2007.whmeeting.R.id.iv_album_img:
                // Each thumbnail carries its BaseMediaModel as the view tag; it is wrapped in a
                // one-element list for the gallery screen.
                BaseMediaModel photoModel = (BaseMediaModel) v.getTag();
                ArrayList<BaseMediaModel> lists = new ArrayList<>();
                lists.add(photoModel);
                startActivity(12, GalleryActivity.class, lists);
                break;
        }
    }


    private void showPop() {
        // Must run first, because it creates mPopAlbum and mAdapterPopAlbum on the first call and
        // the lines below use both.
        toggleFolderList();
        mAdapterPopAlbum.setmSelectList(mSelectList);
        mAdapterPopAlbum.notifyDataSetChanged();
        mPopAlbum.setOutsideTouchable(true);   //点击外部关闭
        mPopAlbum.setFocusable(true);          //获取焦点
        // A half-transparent background together with outside touchability lets a tap outside the
        // list dismiss the popup.
        mPopAlbum.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        mPopAlbum.showAtLocation(mViewLine, Gravity.TOP, 0, 0);
    }

    private void getPhotosSuccess() {
        try {
            // Wrapped so that an exception from the dismiss does not stop the grid from being
            // populated.
            mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the map has no all-photos entry, the grid starts empty.
        if (mFolderMap.get(ALL_PHOTO) != null)
            mPhotoLists.addAll(mFolderMap.get(ALL_PHOTO).getPhotoList());

        mAdapterAlbum = new SelAlbumAdapter(this, mPhotoLists);
        mAdapterAlbum.setGridView(mGvPhoto);
        // The grid is set to single selection here no matter what mSelectMode holds.
        mAdapterAlbum.setSelectMode(MODE_SINGLE);
        mAdapterAlbum.setSelectedPhotos(mSelectList);
        mAdapterAlbum.setOnCustomClickListener(this);
        mGvPhoto.setAdapter(mAdapterAlbum);

        Set<String> folderKeys = mFolderMap.keySet();

        MediaFolderModel allAlbum = null;
        // Other folders are appended in key-set order and the all-photos folder is inserted at the
        // head, for example keys A, ALL, B give the list ALL, A, B.
        for (String key : folderKeys) {
            if (ALL_PHOTO.equals(key)) {
                allAlbum = mFolderMap.get(key);
                // Marking it selected makes the popup highlight it at first, matching the header
                // text.
                allAlbum.setIsSelected(true);
                mFolders.add(0, allAlbum);
                mTvAlbum.setText(allAlbum.getName());
                continue;
            }
            mFolders.add(mFolderMap.get(key));
        }

        // Index 0 is the all-photos folder whenever the map contains it.
        selectAlbum = 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes a loading dialog that is still showing when the activity resumes.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示相册列表Pop
     */
    private void toggleFolderList() {
        // The popup and its adapter are built once and reused on later opens.
        if (mPopAlbum == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(com.wh2007.whmeeting.R.layout.pop_album, null);
            View view_line = view.findViewById(com.wh2007.whmeeting.R.id.v_pop_line);
            mLvOtherAlbum = (ListView) view.findViewById(com.wh2007.whmeeting.R.id.lv_other_album);

            view_line.setOnClickListener(this);

            mAdapterPopAlbum = new PopAlbumAdapter(this, mFolders);
            mLvOtherAlbum.setAdapter(mAdapterPopAlbum);
            mLvOtherAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is used as the index into mFolders, which relies on the popup
                    // adapter's item id equalling its position.
                    selectAlbum = (int) id;

                    // All flags are cleared before one is set, so exactly one folder is marked
                    // selected.
                    for (MediaFolderModel model : mFolders) {
                        model.setIsSelected(false);
                    }

                    MediaFolderModel folderModel = mFolders.get((int) id);

                    folderModel.setIsSelected(true);
                    mAdapterPopAlbum.notifyDataSetChanged();

                    mPhotoLists.clear();
                    mPhotoLists.addAll(folderModel.getPhotoList());
                    mAdapterAlbum.notifyDataSetChanged();
                    // A position of -1 clears the highlighted thumbnail left over from the
                    // previous folder.
                    mAdapterAlbum.setSelect_position(-1);

                    mTvAlbum.setText(folderModel.getName());

                    if (mPopAlbum != null)
                        mPopAlbum.dismiss();

                }
            });

            // Height is measured when the popup is first opened, after layout. For example a 1920
            // px screen minus a 2 px line and a 150 px bar gives 1768 px.
            int height = DisplayUtils.getScreenHeightPixels(this) - mViewLine.getHeight() - mLlSelectAlbum.getHeight();

            mPopAlbum = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        }


    }

    /**
     * Resets the label; a count of 0 sets half alpha and disables the button, and any other count
     * restores it.
     */
    private void refreshNext(int sel_pic) {
        mTvRight.setText(getResources().getString(R.string.act_select_image_next));

        if (sel_pic == 0) {
            mTvRight.setAlpha(0.5f);
            mTvRight.setEnabled(false);
        } else {
            mTvRight.setAlpha(1f);
            mTvRight.setEnabled(true);
        }

    }


}
