/*
 * Opens a swipeable gallery of media items passed in the intent and shares the local screen with
 * the meeting while it is open. initData builds a fragment page per item and then starts sharing
 * at a frame rate read from preferences. mSharing records whether sharing was started, so each
 * stop path removes the share at most once.
 */
package com.zalsabex.wanghuimeeting;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.fragment.ImageFragment;
import com.zalsabex.wanghuimeeting.model.BaseMediaModel;
import com.zalsabex.wanghuimeeting.viewpager.GalleryViewPager;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

/**
 * Shares the local screen while this gallery is open. Sharing starts in initData and is stopped
 * through the back press, the back button or when the activity is destroyed.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnBack;
    private RelativeLayout mRlTitle;
    public GalleryViewPager mGallery;
    private ImagesAdapter mAdapter;
    /**
     * Frames per second passed to both the add and the remove call, so the two use the same value.
     */
    private int mFps;
    private int mTotalCount;
    public ProgressBar mProgressBar;
    private ArrayList<BaseMediaModel> mImages;
    /**
     * Set only when the conference client accepted the share. Because stopScreenShare clears it,
     * the later onDestroy call after a back press does nothing.
     */
    private boolean mSharing;

    public GalleryActivity() {
        super(12, "GalleryActivity", R.layout.activity_gallery, true);
    }

    /**
     * The state adapter builds an ImageFragment per page on demand. It reports zero pages until
     * setMedias supplies the list.
     */
    private class ImagesAdapter extends FragmentStatePagerAdapter {
        private ArrayList<BaseMediaModel> mMedias;

        ImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(mMedias.get(position));
        }

        @Override
        public int getCount() {
            return mMedias == null ? 0 : mMedias.size();
        }

        public void setMedias(ArrayList<BaseMediaModel> medias) {
            mMedias = medias;
            notifyDataSetChanged();
        }
    }

    private class OnPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(final int position) {
        }
    }

    @Override
    protected void initView() {
        mGallery = (GalleryViewPager) findViewById(R.id.gvp_pager);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing or empty list closes the screen before any sharing begins.
        ArrayList<BaseMediaModel> images = (ArrayList<BaseMediaModel>) getIntent().getSerializableExtra("data");
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        mImages = images;
        mAdapter = new ImagesAdapter(getSupportFragmentManager());
        mGallery.setAdapter(mAdapter);
        mAdapter.setMedias(mImages);
        mFps = SPUtil.getInt("share_fps");
        // A stored value of -1 is treated as unset and replaced by a default of 5 frames per
        // second.
        if (-1 == mFps) {
            mFps = 5;
        }
        startScreenShare();
    }

    private void startScreenShare() {
        IConfClient icc = mApp.getConfClient();
        if (null != icc) {
            // Set up for the user's own id before the local share is added, with the title bar
            // view and frame rate passed along.
            icc.tryMakeAScrsharer(icc.getID());
            icc.addLocalScreenShare(icc.getID(), this, mRlTitle, mFps, 2);
            mSharing = true;
        }
        // The loading bar is shown even when there is no conference client to share through.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void stopScreenShare() {
        IConfClient icc = mApp.getConfClient();
        if (null != icc && mSharing) {
            icc.removeLocalScreenShare(icc.getID(), this, mRlTitle, mFps, 2);
            mSharing = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops sharing before finishing. onDestroy also stops it if still active.
        stopScreenShare();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        stopScreenShare();
        super.onDestroy();
    }
}
