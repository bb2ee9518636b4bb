/*
 * Models one chat line in a meeting. It is either a user message with sender, receiver, font style
 * and text, or a system notice whose text buildMsg assembles from a mode code and an extra string.
 * Every constructor stamps the creation time through buildDate. For user messages, initTitle
 * builds a one-time heading from the sender and receiver names, and marks it private only when
 * bPrivate is set and dstID is nonzero. Labels come from localized string resources.
 */
package com.zalsabex.wanghuimeeting.model;

import android.text.SpannableStringBuilder;

import com.R;
import com.base.msfoundation.WHLog;
import com.base.util.ResValue;
import com.base.util.ResValueHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatMsgModel implements Serializable {

    //其它消息
    public static final int MSG_CUSTOM = -1;

    //欢迎
    public static final int MSG_WELCOME = 0;
    //离开会议室
    public static final int MSG_LEAVE = 1;

    //视频权限
    public static final int MSG_PRIVS_VIDEO = 2;
    //对话权限
    public static final int MSG_PRIVS_CHAT = 3;
    //录播权限
    public static final int MSG_PRIVS_RECORD = 4;
    //白板权限
    public static final int MSG_PRIVS_WHITEBOARD = 5;
    //共享权限
    public static final int MSG_PRIVS_SCREENSHARE = 6;
    //音频权限
    public static final int MSG_PRIVS_MEDIA = 7;
    //同步权限
    public static final int MSG_PRIVS_SYNC = 8;

    //模式改变 中心,自由
    public static final int MSG_ROOM_MODE = 9;
    //锁定会议
    public static final int MSG_ROOM_LOCK = 10;


    /**
     * 消息发送者id
     */
    private long opID = 0;

    /**
     * 消息接受者id
     */
    private long dstID = 0;

    /**
     * 消息是否是私聊
     */
    private boolean bPrivate = false;

    /**
     * The font fields are set only by the full constructor or by setters; the other constructors
     * keep these defaults, and sFontName stays null.
     */
    private String sFontName;

    private int lFontSize = 12;

    private boolean bBold = false;

    private boolean bItalic = false;

    private boolean bUnderline = false;

    /**
     * 字体颜色
     */
    private int clrFontColor = 0xFFF;

    /**
     * 消息内容
     */
    private String sText;

    /**
     * 聊天记录标题，如：某人 对 某人(私聊) 说
     */
    private String title = null;

    private boolean isOwn = false;

    private String opName = "";

    /**
     * Null unless a constructor or setReceivers supplies a list; the list is stored by reference,
     * so later changes to the caller's list show up here.
     */
    private ArrayList<Long> receivers = null;

    //是否为系统消息
    private boolean mIsMessage = false;
    /**
     * Set by buildMsg or setMsgContent; it stays empty for user messages.
     */
    private String mMsgContent = "";

    /**
     * Creation time of day as HH:mm:ss, with no date part, for example 14:05:09.
     */
    private String mDate = "";

    /**
     * Creation time in milliseconds since the epoch, taken from System.currentTimeMillis.
     */
    private long mBuildTime = 0;

    /**
     * Resets fields to the same values as their declarations; sText and sFontName remain null.
     */
    public ChatMsgModel() {

        this.opID = 0;
        this.dstID = 0;
        this.bPrivate = false;
        this.lFontSize = 12;
        this.bBold = false;
        this.bItalic = false;
        this.bUnderline = false;
        this.clrFontColor = 0xFFF;
        this.title = null;
        this.isOwn = false;
        this.opName = "";
        this.receivers = null;

        buildDate();
    }

    /**
     * Copies every argument straight into its field, and receivers stays the same list object. The
     * title is not built here, so initTitle or parseMsg must run before getTitle returns non-null.
     */
    public ChatMsgModel(long opID, long dstID, boolean bPrivate, String sFontName, int lFontSize, boolean bBold,
                        boolean bItalic, boolean bUnderline, int clrFontColor, String sText, boolean isOwn,
                        ArrayList<Long> receivers) {
        this.opID = opID;
        this.dstID = dstID;
        this.bPrivate = bPrivate;
        this.sFontName = sFontName;
        this.lFontSize = lFontSize;
        this.bBold = bBold;
        this.bItalic = bItalic;
        this.bUnderline = bUnderline;
        this.clrFontColor = clrFontColor;
        this.sText = sText;
        this.isOwn = isOwn;
        this.receivers = receivers;

        buildDate();
    }

    /**
     * Short form for plain messages; the font fields keep their defaults of size 12, no bold,
     * italic or underline, and color 0xFFF.
     */
    public ChatMsgModel(long opID, long dstID, boolean bPrivate, String sText, boolean isOwn,
                        ArrayList<Long> receivers) {
        this.opID = opID;
        this.dstID = dstID;
        this.bPrivate = bPrivate;
        this.sText = sText;
        this.isOwn = isOwn;
        this.receivers = receivers;

        buildDate();
    }

    /**
     * Sets only the system-message flag; the text fields stay null or empty until buildMsg or the
     * setters fill them.
     */
    public ChatMsgModel(boolean isMessage) {
        //是否为系统消息
        mIsMessage = isMessage;

        buildDate();
    }

    /**
     * Always marks the model as a system message, then replaces mMsgContent with text chosen by
     * mode. Permission modes give a label, a colon and extra; for example, MSG_PRIVS_CHAT with
     * extra "on" gives the chat-privilege label followed by ": on".
     */
    public void buildMsg(int mode, String extra) {
        mIsMessage = true;

        StringBuilder sb = new StringBuilder();

        switch (mode) {
            //欢迎
            case MSG_WELCOME:
                // The welcome text is the welcome label, a space, the name in extra, a space and
                // the enter-room text.
                sb.append(ResValue.getString(R.string.chat_msg_welcome)).append(" ").append(extra).append(" ").append(
                        ResValueHelper.getEnterRoomName());
                break;
            //离开会议室
            case MSG_LEAVE:
                sb.append(extra).append(" ").append(ResValueHelper.getLeaveRoomName());
                break;
            //视频权限
            case MSG_PRIVS_VIDEO:
                sb.append(ResValue.getString(R.string.chat_msg_video_privs)).append(": ").append(extra);
                break;
            //对话权限
            case MSG_PRIVS_CHAT:
                sb.append(ResValue.getString(R.string.chat_msg_chat_privs)).append(": ").append(extra);
                break;
            //录播权限
            case MSG_PRIVS_RECORD:
                sb.append(ResValueHelper.getRecordPrivsName()).append(": ").append(extra);
                break;
            //白板权限
            case MSG_PRIVS_WHITEBOARD:
                sb.append(ResValue.getString(R.string.chat_msg_whiteboard_privs)).append(": ").append(extra);
                break;
            //共享权限
            case MSG_PRIVS_SCREENSHARE:
                sb.append(ResValue.getString(R.string.chat_msg_screenshare_privs)).append(": ").append(extra);
                break;
            //音频权限
            case MSG_PRIVS_MEDIA:
                sb.append(ResValue.getString(R.string.chat_msg_media_privs)).append(": ").append(extra);
                break;
            //同步权限
            case MSG_PRIVS_SYNC:
                sb.append(ResValueHelper.getSyncPrivsName()).append(": ").append(extra);
                break;

            // Only the exact string "free" picks the free-mode text; any other value, including
            // "Free", picks the centered-mode text. A null extra throws NullPointerException here
            // and in the lock case.
            case MSG_ROOM_MODE:
                if (extra.equals("free")) {
                    sb.append(ResValueHelper.getChangMode2FreeName());
                } else {
                    sb.append(ResValueHelper.getChangMode2CenName());
                }
                break;
            // In the same way, only "lock" gives the locked text; every other value gives the
            // unlocked text.
            case MSG_ROOM_LOCK:
                if (extra.equals("lock")) {
                    sb.append(ResValueHelper.getRoomLockName());
                } else {
                    sb.append(ResValueHelper.getRoomUnlockName());
                }
                break;
            default:
                sb.append(extra);
                break;
        }
        mMsgContent = sb.toString();
    }

    /**
     * Passes the names on to initTitle; when no names are given, the varargs array is empty, not
     * null.
     */
    public void parseMsg(String opName, String... dstMans) {
        initTitle(opName, dstMans);
    }

    /**
     * 生成聊天记录标题，已生成过则不再修改
     */
    public void initTitle(String opName, String[] dstMans) {
        // Keeps the first title: later calls only log an error and return, which also leaves
        // opName unchanged. setTitle is the only way to replace the title.
        if (title != null) {
            WHLog.e(getClass().getName(), "the title already init!");
            return;
        }
        this.opName = opName;
        StringBuilder sb = new StringBuilder();

        sb.append(opName).append(" ").append(ResValue.getString(R.string
                .chat_msg_model_say_to_1)).append(" ");

        // Joins receiver names with the Chinese enumeration comma and puts none after the last;
        // ["Li", "Wang"] gives "Li、Wang". An empty array leaves only the two spaces around the
        // place where the names would go.
        for (int i = 0; i < dstMans.length; i++) {
            sb.append(dstMans[i]);

            if (i != dstMans.length - 1) {
                sb.append("、");
            }
        }
        // The private marker is added only when bPrivate is true and dstID is not zero, so a
        // private flag with no target id gives no marker.
        if (bPrivate && dstID != 0) {
            sb.append("(").append(ResValue.getString(R.string.xml_frag_main_private))
                    .append
                            (")");
        }

        sb.append(" ").append(ResValue.getString(R.string.chat_msg_model_say_to_2));

        title = sb.toString();
    }

    private void buildDate() {
        // A new formatter is made on each call and uses the device's default time zone; mDate and
        // mBuildTime come from two separate clock reads.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        mDate = formatter.format(new Date());
        mBuildTime = System.currentTimeMillis();
    }

    public long getBuildTime() {
        return mBuildTime;
    }

    /**
     * Overwrites only the millisecond stamp; mDate keeps its own value, so a caller that changes
     * one should set the other to match.
     */
    public void setBuildTime(long mBuildTime) {
        this.mBuildTime = mBuildTime;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public long getOpID() {
        return opID;
    }

    public void setOpID(long opID) {
        this.opID = opID;
    }

    public long getDstID() {
        return dstID;
    }

    public void setDstID(long dstID) {
        this.dstID = dstID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isbPrivate() {
        return bPrivate;
    }

    public void setbPrivate(boolean bPrivate) {
        this.bPrivate = bPrivate;
    }

    public String getsFontName() {
        return sFontName;
    }

    public void setsFontName(String sFontName) {
        this.sFontName = sFontName;
    }

    public int getlFontSize() {
        return lFontSize;
    }

    public void setlFontSize(int lFontSize) {
        this.lFontSize = lFontSize;
    }

    public boolean isbBold() {
        return bBold;
    }

    public void setbBold(boolean bBold) {
        this.bBold = bBold;
    }

    public boolean isbItalic() {
        return bItalic;
    }

    public void setbItalic(boolean bItalic) {
        this.bItalic = bItalic;
    }

    public boolean isbUnderline() {
        return bUnderline;
    }

    public void setbUnderline(boolean bUnderline) {
        this.bUnderline = bUnderline;
    }

    public int getClrFontColor() {
        return clrFontColor;
    }

    public void setClrFontColor(int clrFontColor) {
        this.clrFontColor = clrFontColor;
    }

    public String getsText() {
        return sText;
    }

    public void setsText(String sText) {
        this.sText = sText;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public void setOwn(boolean own) {
        isOwn = own;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public ArrayList<Long> getReceivers() {
        return receivers;
    }

    public void setReceivers(ArrayList<Long> receivers) {
        this.receivers = receivers;
    }

    public boolean isMessage() {
        return mIsMessage;
    }

    public void setIsMessage(boolean mIsMessage) {
        this.mIsMessage = mIsMessage;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public void setMsgContent(String mMsgContent) {
        this.mMsgContent = mMsgContent;
    }

    @Override
    public String toString() {
        // Debug form with no space between dstID and bPrivate: opID 5, dstID 7, private true and
        // text hi give "5 to 7true hi".
        SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(opID));
        ssb.append(" to ").append(String.valueOf(dstID)).append(String.valueOf(bPrivate)).append(" ").append(sText);
        return ssb.toString();
    }
}
