package com.zalsabex.wanghuimeeting;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;

import com.base.include.ScreenScale;
import com.base.msfoundation.WHLog;
import com.base.util.CPUMonitor4All;
import com.zalsabex.wanghuimeeting.bean.ChatMsgCallback;
import com.zalsabex.wanghuimeeting.bean.ListenRadioChange;
import com.zalsabex.wanghuimeeting.bean.ListenTelephoneCallVoiceIn;
import com.zalsabex.wanghuimeeting.bean.MenuActivityCallback;
import com.zalsabex.wanghuimeeting.model.ChatMsgModel;
import com.wh2007.bean.OnRotateChangeListener;
import com.wh2007.conferenceinterface.IConfClient;
import com.wh2007.conferenceinterface.IConfManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class MenuActivity extends BaseNotificationActivity implements IConfManagerListener, MenuActivityCallback, ListenRadioChange, ListenTelephoneCallVoiceIn, OnRotateChangeListener, ChatMsgCallback {
    private long mSelfId = 0L;
    private int mCurrentMode = 1;
    private int mCurrentShowCount = 1;
    private int mCurrentAllCount = 1;

    private MenuActivity.AttendeeInfo mAttendeeInfo = new MenuActivity.AttendeeInfo();


    /**
     * One video stream, identified by attendee id and stream index. Its three views are set
     * together and cleared together.
     */
    public static class BrowsVideInfo {
        public long id;
        public byte index;
        public String nickName;

        public SurfaceView browseView = null;   // 观察视频的View
        public SurfaceView volumeView = null;   // 音量视频的View
        public SurfaceView nameView = null;     // 昵称视频的View

        public boolean isBrowse = true;  // 是否观察视频
        public boolean isOpen = true;    // 视频状态（是否开启）
        public boolean isFirst = true;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public byte getIndex() {
            return index;
        }

        public void setIndex(byte index) {
            this.index = index;
        }

        public boolean isBrowse() {
            return isBrowse;
        }

        public void setBrowse(boolean browse) {
            this.isBrowse = browse;
        }


    }

    /**
     * In these calls a result of 0 means success, and -5536 means the stream was not found.
     */
    public interface BrowseInfoCallBack {

        public void OnAddBrowse(long id, byte index, int result, BrowsVideInfo browsVideInfo);

        public void OnBrowseVideo(long id, byte index, int result, BrowsVideInfo browsVideoinfo);

        public void OnCancelBrowse(long id, byte b, int returnCode);
    }


    /**
     * 多人观察
     */
    class VideoBrowse {
        private LinkedList<BrowsVideInfo> mArrBrowsVideoInfo = new LinkedList<>();   // 当前视频帧集合
        private LinkedList<BrowsVideInfo> mArrBrowsShowInfo = new LinkedList<>();    // 重要视频帧集合

        private BrowsVideInfo mSingleViewInfo = null;
        private HashMap<Fragment, ArrayList<SurfaceView>> mMapFragmentToSurfaceView = new HashMap<>();  // Fragment 跟视频的映射集合

        private ReentrantLock mLockeBrowse = new ReentrantLock();

        private ReentrantLock mLockeShow = new ReentrantLock();

        private Fragment mCurFragmet = null;

        private LinkedList<Message> mListMsg = new LinkedList<>();
        private ReentrantLock mLockMsg = new ReentrantLock();
        private boolean mbOnWork = true;

        private long mSetShowInfoTime = 0;

        private CPUMonitor4All mCpuMonitor4All = null;


        /**
         * 把操作的元素放到集合前列
         *
         * @param id    上台人员id
         * @param index 视频类型
         */
        private void _setShowInfoToFront(long id, int index) {
            // Only the lookups run under the browse lock. Own video is always looked up with index
            // 0.
            mLockeBrowse.lock();
            byte bindex = (byte) index;
            BrowsVideInfo Info, selfInfo;
            try {
                Info = getBrowseInfo(id, bindex);
                selfInfo = getBrowseInfo(mSelfId, (byte) 0);
            } finally {
                mLockeBrowse.unlock();
            }

            if (Info == null) {
                return;
            }
            // A participant shown alone in single view is not reordered.
            if (mSingleViewInfo != null) {


                if (mSingleViewInfo == Info) {
                    return;
                }
            }
            if (!getActivityShowFlag()) {
                return;
            }
            long curTime = System.currentTimeMillis();
            // Reordering runs at most once per 5000 ms. A call 4999 ms after the last accepted one
            // is dropped, while one 5000 ms after it proceeds. Only calls that get past the checks
            // above reset the window, and a call that finds the entry already first still uses up
            // the window.
            if ((curTime - mSetShowInfoTime) < 5000) {
                return;
            }
            mSetShowInfoTime = curTime;

            boolean bMerge = false;

            int index_s = isInShowInfo(Info);
            // Position 0 means the entry is already first.
            if (index_s == 0) {
                return;   //这种情况已经在第一个
            }

            int curMode = mCurrentMode;
            int MaxCardNum = 0;
            // Card limit per mode: 6 for modes 1 and 3, 5 for mode 2. Any other mode leaves 0, so
            // ww is never positive and no card is added.
            if (curMode == 1 || curMode == 3) {
                MaxCardNum = 6;
            } else if (curMode == 2) {
                MaxCardNum = 5;
            }

            // Every entry with the same id is removed, and kk counts them. Matching is by id only,
            // so streams of one attendee with different indexes count together. dInfo ends up as
            // the last entry removed.
            if (index_s != -1) {
                int kk = 0;
                BrowsVideInfo dInfo;
                while (true) {
                    dInfo = removeShowInfo(index_s);
                    index_s = isInShowInfo(Info);
                    ++kk;
                    if (index_s == -1) {
                        break;
                    }
                }
                // Exactly one entry means a plain move to the front. Own video is then kept within
                // the first five slots and the current fragment is refreshed through message 101,
                // except in mode 3.
                if (kk == 1) {
                    mArrBrowsShowInfo.addFirst(dInfo);

                    index_s = isInShowInfo(selfInfo);
                    if (index_s == -1) {
                        // Own video goes into slot 4, the fifth position, when the list already
                        // has five or more entries; otherwise it is appended. With seven entries
                        // it lands at index 4; with three it lands at index 3.
                        if (mArrBrowsShowInfo.size() >= 5) {
                            mArrBrowsShowInfo.add(4, selfInfo);
                        } else {
                            mArrBrowsShowInfo.addLast(selfInfo);
                        }
                    } else {
                        // Own video found past slot 4 is pulled back to slot 4, so an attendee
                        // moved to the front never pushes it off the first five cards.
                        if (index_s > 4) {
                            selfInfo = removeShowInfo(index_s);
                            mArrBrowsShowInfo.add(4, selfInfo);
                        }
                    }
                    if (curMode != 3 && kk == 1) {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = mCurFragmet;
                        sendMessage(msg);
                    }
                } else {
                    // Duplicates collapse into one entry at the front. This is handled like a new
                    // arrival, so the card count is recalculated below.
                    mArrBrowsShowInfo.addFirst(dInfo);
                    bMerge = true;
                }
            } else {
                mArrBrowsShowInfo.addFirst(Info);
                bMerge = true;
            }

            if (bMerge) {
                index_s = isInShowInfo(selfInfo);
                if (index_s == -1) {
                    if (mArrBrowsShowInfo.size() >= 5) {
                        mArrBrowsShowInfo.add(4, selfInfo);
                    } else {
                        mArrBrowsShowInfo.addLast(selfInfo);
                    }
                } else {
                    if (index_s > 4) {
                        selfInfo = removeShowInfo(index_s);
                        mArrBrowsShowInfo.add(4, selfInfo);
                    }
                }


                // The total count is taken after own video has been placed, so it includes that
                // entry.
                mCurrentAllCount = mArrBrowsShowInfo.size();

                // While fewer cards are shown than the limit, one more is shown and the UI handler
                // gets 140. At the limit, the fragment is refreshed instead. Mode 3 sends neither.
                int ww = MaxCardNum - mCurrentShowCount;
                if (ww > 0) {
                    ++mCurrentShowCount;
                    if (curMode != 3) {
                        mHandler.sendEmptyMessage(140);
                    }
                } else {
                    if (curMode != 3) {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = mCurFragmet;
                        sendMessage(msg);
                    }
                }
            }
        }


        private int isInShowInfo(BrowsVideInfo browsVideInfo) {
            try {
                // Any exception is reported as -1, so callers treat it as "not shown".
                return _isInShowInfo(browsVideInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * 查找
         *
         * @param browsVideInfo
         * @return 有 返回位置 没有 -1
         */
        private int _isInShowInfo(BrowsVideInfo browsVideInfo) {
            int index = -1;
            for (int i = 0; i < mArrBrowsShowInfo.size(); i++) {
                // Only id is compared and index is ignored. A null argument or a null entry throws
                // here.
                if (browsVideInfo.id == mArrBrowsShowInfo.get(i).id) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        private void releaseAllVideo() {
            IConfClient icc = mApp.getConfClient();
            if (icc == null) {
                return;
            }
            mLockeShow.lock();
            try {
                // Own video and entries without a view are skipped. Views are cleared after
                // release, so a second call releases nothing again.
                LinkedList<BrowsVideInfo> arrBVInfo = mArrBrowsShowInfo;
                for (int i = 0; i < arrBVInfo.size(); ++i) {
                    BrowsVideInfo bvi = arrBVInfo.get(i);
                    if (bvi.browseView != null && bvi.id != icc.getID()) {
                        icc.releaseVideo(bvi.id, bvi.index);
                        icc.removeRemoteVideo(bvi.id, bvi.index, MenuActivity.this, bvi.browseView, bvi.volumeView, bvi.nameView);
                        bvi.browseView = null;
                        bvi.volumeView = null;
                        bvi.nameView = null;
                    }
                }
            } finally {
                mLockeShow.unlock();
            }
        }

        private void cancelAllVideo() {
            IConfClient icc = mApp.getConfClient();
            if (icc == null) {
                return;
            }
            mLockeShow.lock();
            try {

                LinkedList<BrowsVideInfo> arrBVInfo = mArrBrowsShowInfo;
                // Views only go off screen and are kept, own video included.
                for (BrowsVideInfo bvi : arrBVInfo) {
                    if (bvi.browseView != null) {
                        icc.setVideoViewOnScreen(bvi.id, bvi.index, false, true);
                    }
                }
            } finally {
                mLockeShow.unlock();
            }
        }


        /**
         * 关闭打开本地视频
         */
        private void clickVideoButton() {
            mLockeBrowse.lock();
            try {
                _clickVideoButton();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
        }

        private void _clickVideoButton() {
            IConfClient iconfClient = mApp.getConfClient();
            if (iconfClient == null) {
                return;
            }
            long ownId = iconfClient.getID();
            // This method is entered with mLockeBrowse already held, then takes mLockeShow. Keep
            // that order wherever both locks are held.
            mLockeShow.lock();
            try {
                if (!findShowInfo(ownId, (byte) 0)) // 如果没有找到就返回
                {
                    return;
                }

                BrowsVideInfo bvi = getShowInfo(ownId, (byte) 0);
                // Only the entry for this client's own id and index 0 may be toggled.
                if (bvi == null || bvi.id != ownId) {
                    return;
                }

                // 8388608: 用户视频开启状态位
                if (bvi.isOpen) {
                    // isOpen flips only after both client calls return. If either throws, the
                    // local flag keeps its old value.
                    iconfClient.setVideostatus((byte) -1, 0);
                    iconfClient.updateUserstatus(8388608, 0);
                    bvi.isOpen = false;
                } else {
                    iconfClient.setVideostatus((byte) -1, 1);
                    iconfClient.updateUserstatus(8388608, 1);
                    bvi.isOpen = true;
                }
            } finally {
                mLockeShow.unlock();
            }

        }


        //点击切换观察视频
        private void clickBrowse(int x, int y) {
            mLockeBrowse.lock();
            try {
                ArrayList<SurfaceView> arrView = mMapFragmentToSurfaceView.get(mCurFragmet);
                // With exactly two views, a touch outside the second view always selects the
                // first. With more, the first view hit wins. With fewer, nothing happens. A
                // fragment with no view list throws, and the exception is logged below.
                if (arrView.size() == 2) {
                    if (touchIsInView(arrView.get(1), x, y)) {
                        renderVideo(arrView.get(1));
                    } else {
                        renderVideo(arrView.get(0));
                    }
                } else if (arrView.size() > 2) {
                    for (SurfaceView sv : arrView) {
                        if (touchIsInView(sv, x, y)) {
                            renderVideo(sv);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
        }

        /**
         * 点击切换视频
         *
         * @param view
         */
        private boolean renderVideo(SurfaceView view) {
            if (view == null) {
                return false;
            }
            IConfClient iconfClient = mApp.getConfClient();
            if (iconfClient == null) {
                return false;
            }
            long ownID = iconfClient.getID();
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                if (bvi.browseView == view) {
                    String msg = null;
                    if (ownID == bvi.id) {
                        msg = String.format(getString(com.R.string.act_menu_no_per_to_edit_yourself));
                    }

                    // Lacking the "vquery" privilege replaces the own-video message, so only one
                    // toast is sent.
                    boolean bAllow = iconfClient.allowUserOperPrivsEx(ownID, "vquery");
                    if (!bAllow) {
                        msg = String.format(getString(com.R.string.act_menu_no_per_to_watch));
                    }

                    if (msg != null) {
                        sendMessageToast(msg);
                        // true means the view was matched, even when rendering was refused.
                        return true;
                    }

                    _renderVideo(ownID, bvi);
                    return true;
                }
            }

            return false;
        }

        /**
         * A toast request goes to the UI handler as 33 with the text in obj.
         */
        private void sendMessageToast(String msg) {
            Message newMsg = new Message();
            newMsg.obj = msg;
            newMsg.what = 33;
            mHandler.sendMessage(newMsg);
        }

        private void _renderVideo(long ownID, BrowsVideInfo bvi) {
            IConfClient iconfClient = mApp.getConfClient();
            if (iconfClient == null) {
                return;
            }
            // Only a remote, open video is toggled. Stopping releases the stream before the view;
            // starting enables the view before querying the stream. The attendee info is told in
            // every case.
            if (bvi.id != ownID && bvi.isOpen) {
                if (bvi.isBrowse) {
                    iconfClient.releaseVideo(bvi.id, bvi.index);
                    iconfClient.setVideoViewBrowse(bvi.id, bvi.index, false, true);
                    bvi.isBrowse = false;
                } else {
                    iconfClient.setVideoViewBrowse(bvi.id, bvi.index, true, true);
                    iconfClient.queryVideo(bvi.id, bvi.index);
                    bvi.isBrowse = true;
                }
            }
            if (mAttendeeInfo != null) {
                mAttendeeInfo.browseVideo(bvi);
            }
        }

        private boolean touchIsInView(SurfaceView view, int x, int y) {
            if (view == null) {
                return false;
            }
            // getDrawingRect gives view-local bounds. Left and top are replaced by the on-screen
            // position and right and bottom are shifted by it, so x and y must be screen
            // coordinates. A 320x240 view at (100,50) gives 100,50,420,290.
            Rect viewRect = new Rect();
            view.getDrawingRect(viewRect);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            viewRect.left = location[0];
            viewRect.top = location[1];
            viewRect.right = viewRect.right + location[0];
            viewRect.bottom = viewRect.bottom + location[1];
            return viewRect.contains(x, y);
        }


        /**
         * The callback runs while mLockeBrowse is held. Result is 0 when the stream is found and
         * -5536 otherwise. A null callback is never called.
         */
        private int addBrowse(long id, byte index, BrowseInfoCallBack callBack) {
            mLockeBrowse.lock();
            try {
                if (callBack == null) {
                    return 0;
                }
                BrowsVideInfo nBVI;
                nBVI = _getBrowseInfo(id, index);
                callBack.OnAddBrowse(id, index, nBVI != null ? 0 : -5536, nBVI);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
            return 0;
        }


        /**
         * Counts non-null entries and gives 0 on failure.
         */
        public int getBrowseSize() {
            mLockeBrowse.lock();
            try {
                return _getBrowseSize();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
            return 0;
        }

        private int _getBrowseSize() {
            int iCount = 0;
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                iCount++;
            }
            return iCount;
        }

        private int _getBrowseShowSize() {
            int iCount = 0;
            mLockeShow.lock();
            try {
                for (BrowsVideInfo bvi : mArrBrowsShowInfo) {
                    if (bvi == null) {
                        continue;
                    }
                    iCount++;
                }
            } finally {
                mLockeShow.unlock();
            }
            return iCount;
        }



        /**
         * Returns a new list of non-null entries, or null if building it fails.
         */
        public ArrayList<BrowsVideInfo> getBrowsVideInfo() {
            mLockeBrowse.lock();
            try {
                return _getBrowsVideInfo();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLockeBrowse.unlock();
            }
            return null;
        }

        // 返回所有非空的视频信息
        private ArrayList<BrowsVideInfo> _getBrowsVideInfo() {
            ArrayList<BrowsVideInfo> arrBVInfo = new ArrayList<>();
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                arrBVInfo.add(bvi);
            }
            return arrBVInfo;
        }

        /**
         * Only entries that currently have a view attached.
         */
        private ArrayList<BrowsVideInfo> _getIsBrowsVideInfo() {
            ArrayList<BrowsVideInfo> arrBVInfo = new ArrayList<>();
            for (BrowsVideInfo bvi : mArrBrowsVideoInfo) {
                if (bvi == null) {
                    continue;
                }
                if (bvi.browseView != null) {
                    arrBVInfo.add(bvi);
                }
            }
            return arrBVInfo;
        }


        class VideoFormat {
            long id = 0;
            byte index = 0;
            int videoSize = 2;
            int fps = 11;
            boolean bfront = true;
        }

        class VideoBrowseRunnable implements Runnable {

            @Override
            public void run() {
                // The shared queue is drained into a local list under mLockMsg, so handlers run
                // without holding it. Messages queued during a pass wait for the next one.
                LinkedList<Message> listMsg = new LinkedList<Message>();
                while (mbOnWork) {
                    try {
                        long curTime = System.currentTimeMillis();
                        int isize = 0;
                        mLockMsg.lock();
                        try {
                            isize = mListMsg.size();
                            if (isize > 0) {
                                listMsg.addAll(mListMsg);   // 消息队列存储完 立即做清理操作
                                mListMsg.clear();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mLockMsg.unlock();
                        }

                        // mCpuMonitor4All must be set before this thread starts. Usage above 0.9
                        // queues 144, which is only forwarded to the UI handler.
                        if (mCpuMonitor4All.isTimeToPick(curTime)) { // CPU使用率校验
                            float percent = mCpuMonitor4All.pickOne();
                            if (mCpuMonitor4All.is2High2Run(percent, 0.9f)) {
                                Message message = new Message();
                                message.what = 144;
                                listMsg.add(message);
                                // Counts the added message so the pass is not skipped as idle.
                                ++isize;
                            }
                        }

                        if (isize <= 0) {
                            // An idle loop polls every 25 ms while mbOnWork stays true.
                            Thread.sleep(25L);   // 没有消息时等待
                            continue;
                        }

                        // Each payload must match its case. obj is a Long for 13, 119, 139 and
                        // 141, a Fragment for 101 and 112, and an IBrowseInfo for 108 and 111.
                        Iterator iter = listMsg.iterator();
                        while (iter.hasNext()) {
                            Message msg = (Message) iter.next();
                            switch (msg.what) {
                                case 13: {
                                    updateUserStatus((long) msg.obj, msg.arg1, msg.arg2);
                                    break;
                                }
                                case 101: {
                                    setCurFragment((Fragment) msg.obj);
                                    break;
                                }
                                case 103: {
                                    // 点击双击事件
                                    int x = msg.arg1;
                                    int y = msg.arg2;
                                    clickBrowse(x, y);
                                    break;
                                }
                                case 104: {
                                    clickVideoButton();
                                    break;
                                }
                                case 106: {
                                    allocateUserBrowse();
                                    break;
                                }
                                case 108: {
                                    IBrowseInfo bwInfo = (IBrowseInfo) msg.obj;
                                    if (null == bwInfo) {
                                        break;
                                    }
                                    addBrowse(bwInfo.id, bwInfo.index, bwInfo.callBack);
                                    break;
                                }
                                case 111: {
                                    IBrowseInfo bwInfo = (IBrowseInfo) msg.obj;
                                    browseVideo(bwInfo.id, bwInfo.index, bwInfo.callBack);
                                    break;
                                }
                                case 112: {
                                    fragmentOnResume((Fragment) msg.obj);
                                    break;
                                }
                                case 113: {
                                    ChangeVideoFormat((VideoFormat) msg.obj);
                                    break;
                                }
                                case 116: {
                                    releaseVideoPrivsChanged();
                                    break;
                                }
                                case 117: {
                                    // The id comes from the "id" bundle entry and the new name
                                    // from obj.
                                    Bundle bdFriendName = msg.getData();
                                    long id = bdFriendName.getLong("id");
                                    String sFriendName = (String) msg.obj;
                                    updateNickName(id, sFriendName);
                                    break;
                                }
                                case 118: {
                                    startScreenShare();
                                    break;
                                }
                                case 119: {
                                    long idSharer = (long) msg.obj;
                                    stopScreenShare(idSharer);
                                    break;
                                }
                                case 121: {
                                    ScreenScale sScale = (ScreenScale) msg.obj;
                                    screenShareScale(sScale);
                                    break;
                                }
                                case 122: {
                                    doubleClick(msg.arg1, msg.arg2);
                                    break;
                                }
                                case 129: {
                                    startCamera(true);
                                    break;
                                }
                                case 139: {
                                    // arg1 equal to 1 is passed as true; arg2 is the index.
                                    updateBrowseInfo((msg.arg1 == 1), (long) msg.obj, msg.arg2);
                                    break;
                                }
                                case 141: {
                                    long id = (long) msg.obj;
                                    int index = msg.arg1;
                                    setShowInfoToFront(id, index);
                                    break;
                                }
                                case 144: {
                                    mHandler.sendEmptyMessage(144);
                                    break;
                                }
                                case 146: {
                                    ChatMsgModel chatMsgModel = (ChatMsgModel) msg.obj;
                                    OnRelayProtocolSendChatMsg(chatMsgModel, false, chatMsgModel.getReceivers());
                                    break;
                                }
                                case 148: {
                                    releaseAllVideo();
                                    break;
                                }
                                case 151: {
                                    cancelAllVideo();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        listMsg.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                        WHLog.writeLog(4, 103, "menuactivity_error", "videobrows exception");
                    }
                }
            }

        }

        /**
         * Payload for messages 108 and 111.
         */
        public class IBrowseInfo {
            long id;
            byte index;
            BrowseInfoCallBack callBack;
        }
    }


}
