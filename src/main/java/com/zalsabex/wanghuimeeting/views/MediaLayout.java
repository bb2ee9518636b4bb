/*
 * Builds a vertical stack with a thin audio surface above a video area, where a name surface is
 * layered over a full-size video surface; the getters hand out the three surfaces for drawing.
 */
package com.zalsabex.wanghuimeeting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MediaLayout extends LinearLayout {
    private SurfaceView mAudioSurfaceView;
    private SurfaceView mVideoSurfaceView;
    private SurfaceView mNameSurfaceView;
    private RelativeLayout mVideoRlView;

    public MediaLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initChildView(context);
    }

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initChildView(context);
    }

    public MediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        initChildView(context);
    }

    /**
     * -1 is MATCH_PARENT. The audio surface is a fixed 3 px high, and the video container gets
     * height 0 with weight 1, so it takes all the height left over. The video surface fills the
     * container, and the 70 px name strip is added after it.
     */
    private void initChildView(Context context) {
        mAudioSurfaceView = new SurfaceView(context);
        mVideoSurfaceView = new SurfaceView(context);
        mVideoRlView = new RelativeLayout(context);
        mNameSurfaceView = new SurfaceView(context);
        LayoutParams audioParams = new LayoutParams(-1, 3);
        audioParams.weight = 0.0F;
        LayoutParams videoRlParams = new LayoutParams(-1, 0);
        videoRlParams.weight = 1.0F;
        videoRlParams.height = 0;
        LayoutParams videoParams = new LayoutParams(-1, -1);
        videoParams.weight = 0.0F;
        LayoutParams nameParams = new LayoutParams(-1, 70);
        nameParams.weight = 0.0F;
        mAudioSurfaceView.setLayoutParams(audioParams);
        mVideoRlView.setLayoutParams(videoRlParams);
        mVideoSurfaceView.setLayoutParams(videoParams);
        mNameSurfaceView.setLayoutParams(nameParams);
        mNameSurfaceView.setPadding(10, 10, 10, 10);
        mVideoRlView.addView(mVideoSurfaceView);
        mVideoRlView.addView(mNameSurfaceView);
        // Surface windows do not follow view order on their own, so without these Z-order requests
        // the name strip could be drawn behind the video.
        mNameSurfaceView.setZOrderOnTop(true);
        mNameSurfaceView.setZOrderMediaOverlay(true);
        addView(mAudioSurfaceView);
        addView(mVideoRlView);
    }

    public SurfaceView getAudioSurfaceView() {
        return mAudioSurfaceView;
    }

    public SurfaceView getVideoSurfaceView() {
        return mVideoSurfaceView;
    }

    public SurfaceView getNameSurfaceView() {
        return mNameSurfaceView;
    }
}
