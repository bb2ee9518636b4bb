/*
 * Shows the capture sizes stored under the shared key "resolutions" as a single-choice list and
 * returns the chosen width and height. initData marks the entry that matches the size code from
 * the "data" extra, converted by WHVideoSize. A tap on another row moves the mark and updates
 * mWidth and mHeight. The enter button returns those values with RESULT_OK, while back finishes
 * without setting a result.
 */
package com.zalsabex.wanghuimeeting;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.base.include.WHVideoSize;
import com.base.util.SPUtil;
import com.zalsabex.wanghuimeeting.adapter.VideoListAdapter;
import com.zalsabex.wanghuimeeting.model.VideoResolutionModel;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.List;

public class SelectResolutionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Size code from the caller, defaulting to 2 when the extra is absent.
     */
    public int mVideoSize = 2;
    /**
     * mWidth and mHeight stay -1 when no stored size matches the code, and are then returned as
     * -1.
     */
    public int mWidth = -1;
    public int mHeight = -1;
    private Button mBtn_back;
    private TextView mTv_enter;
    private ListView mLv_resolution;
    private VideoListAdapter mAdapter;

    private List<VideoResolutionModel> mResolutions;

    public SelectResolutionActivity(){
        super(5,"SelectResolutionActivity",R.layout.activity_select_resolution);
    }

    @Override
    protected void initView() {
        mBtn_back = (Button) findViewById(R.id.btn_back);
        mTv_enter = (TextView) findViewById(R.id.tv_enter);
        mLv_resolution = (ListView) findViewById(R.id.lv_resolution);

        mBtn_back.setOnClickListener(this);
        mTv_enter.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        mVideoSize = getIntent().getIntExtra("data",2);

        mResolutions = new ArrayList<VideoResolutionModel>();

        // The stored object is cast to a list of capture sizes without checking its type.
        List<WHVideoSize.VideoCaptureSize> resolutions = (List<WHVideoSize.VideoCaptureSize>) SPUtil.getObjectFromShare("resolutions");

        Log.e("selectResolution",""+resolutions.size());

        for(WHVideoSize.VideoCaptureSize size:resolutions){
            // Entries are matched by width and height. If several match, all are marked and the
            // last one's size is kept.
            WHVideoSize.VideoCaptureSize current = WHVideoSize.getVideoCaptureSize(mVideoSize);
            if(current.width == size.width&&current.height==size.height){
                mResolutions.add(new VideoResolutionModel(size,true));
                mWidth = size.width;
                mHeight = size.height;
            }
            else{
                mResolutions.add(new VideoResolutionModel(size,false));
            }
        }
        mAdapter = new VideoListAdapter(this,mResolutions);
        mLv_resolution.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mLv_resolution.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected changes nothing; the row id is used as
                // the list index.
                if(!mResolutions.get((int)id).isSelect()){
                    for(int i = 0; i < mResolutions.size(); i++){
                        mResolutions.get(i).setSelect(false);
                    }
                    mResolutions.get((int)id).setSelect(true);
                    mAdapter.notifyDataSetChanged();
                    mWidth = mResolutions.get((int)id).getWidth();
                    mHeight = mResolutions.get((int)id).getHeight();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_enter:
                Intent intent = new Intent();
                // The caller reads the choice from the "width" and "height" extras.
                intent.putExtra("width",mWidth);
                intent.putExtra("height",mHeight);

                setResult(Activity.RESULT_OK,intent);
                finish();

                break;
        }
    }
}
