/*
 * A gallery page built from a serialized media model in its arguments. newInstance packs the
 * model, and initView reads it back and starts a local image load. The load's callback hides the
 * hosting gallery's progress bar on success or failure.
 */
package com.zalsabex.wanghuimeeting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalsabex.wanghuimeeting.GalleryActivity;
import com.zalsabex.wanghuimeeting.model.BaseMediaModel;
import com.zalsabex.wanghuimeeting.utils.glide.IGlideLoadCallback;
import com.zalsabex.wanghuimeeting.utils.glide.WHPicLoader;

/**
 * One gallery page: shows the local image of its media and hides the gallery's progress bar once
 * the image has loaded or failed.
 */
public class ImageFragment extends BaseFragment {
    private static final String KEY_MEDIA = "media";

    public static ImageFragment newInstance(BaseMediaModel media) {
        Bundle args = new Bundle();
        // The model has to be Serializable to go into the Bundle, which BaseMediaModel is.
        args.putSerializable(KEY_MEDIA, media);
        return (ImageFragment) newInstance(ImageFragment.class, args);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        ImageView ivImage = new ImageView(mContext);
        BaseMediaModel media = (BaseMediaModel) getArguments().getSerializable(KEY_MEDIA);
        WHPicLoader.getInstance().loadLocal(ivImage, media.getPath(), 0, 0, new IGlideLoadCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onFail(Throwable e) {
                hideProgress();
            }
        });
        return ivImage;
    }

    @Override
    public void initData() {
    }

    private void hideProgress() {
        // This check keeps the page working in other hosts and after detach, when getActivity
        // returns null and instanceof is false.
        if (getActivity() instanceof GalleryActivity) {
            ((GalleryActivity) getActivity()).mProgressBar.setVisibility(View.GONE);
        }
    }
}
