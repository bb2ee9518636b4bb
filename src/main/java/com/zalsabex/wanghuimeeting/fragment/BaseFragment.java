/*
 * Template for the app's fragments. Subclasses are created through newInstance with their
 * arguments, keep the attached context in mContext, build their view in initView and load data in
 * initData. They share cached Intents through the application.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;

/**
 * Base of the app's fragments: initView builds the fragment's view, initData runs once the view
 * is attached to the activity.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    /**
     * Reflection needs an accessible no-argument constructor; any failure is rethrown unchecked,
     * so callers need not catch it.
     */
    public static BaseFragment newInstance(Class<? extends BaseFragment> clz, Bundle args) {
        try {
            BaseFragment fragment = clz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData();

    /**
     * Same as BaseActivity.obtainIntent: one Intent is cached per tag in the application.
     */
    protected Intent obtainIntent(int tag, Class clz) {
        MeetingRoomApplication app = MeetingRoomApplication.getInstance();
        Intent intent = app.getIntent(tag);
        // Only the first call for a tag builds the Intent, from this fragment's activity and the
        // given class. Later calls return the cached Intent, even if clz differs.
        if (intent == null) {
            intent = new Intent(getActivity(), clz);
            app.setIntent(tag, intent);
        }
        return intent;
    }
}
