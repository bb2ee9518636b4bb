/*
 * Hosts one SurfaceView for in-meeting screen sharing. The hosting activity has to implement
 * MenuActivityCallback, or the cast in onCreate fails. On each view creation, the fragment gives
 * the activity a one-element list holding that surface. After that it only hides or shows its root
 * view when the activity switches fragments.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;

/**
 * 会中的屏幕共享
 */
public class ScreenShareFragment extends Fragment implements IFragmentOp {
    private MenuActivityCallback mMenuActivityCallback = null;
    private ArrayList<SurfaceView> mListSurfaceView = new ArrayList<SurfaceView>();
    private View mView;

    private SurfaceView msfv_ScreenShare;

    public static final String TAG = "screen_share_fragment";

    public ScreenShareFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mMenuActivityCallback = (MenuActivityCallback) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_sharedocuments, null); //fragment_sharedocuments
        msfv_ScreenShare = (SurfaceView) mView.findViewById(R.id.sfv_sharedocuments);

        //把显示视频的Surfaceview添加到ArrayList中
        mListSurfaceView.clear();
        // The list is cleared first, so a re-created view still leaves exactly one surface in the
        // list.
        mListSurfaceView.add(msfv_ScreenShare);

        // Passes null for the two remaining arguments, since this fragment has only the one
        // surface.
        mMenuActivityCallback.setFragmentSurfacview(this, mListSurfaceView,
                null, null);
        return mView;
    }

    @Override
    public void onDestroy() {
        // Emptied on destroy so the list no longer holds the surface.
        mListSurfaceView.clear();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFragmentChanged(boolean flag) //fragment切换时隐藏或显示
    {
        // true hides and false shows, and mView must already exist, so this only works after
        // onCreateView.
        if (flag) {
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getFragmentTag() { //Fragment标签
        return TAG;
    }
}
