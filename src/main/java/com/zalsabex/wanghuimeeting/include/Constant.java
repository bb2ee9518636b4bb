/*
 * Shared constants: keys and bracket markers for meeting details carried in clipboard text, an
 * empty-password value, and Android permission request codes.
 */
package com.zalsabex.wanghuimeeting.include;

public interface Constant {

    //剪贴板前缀
    String CLIP_PREFIX = "长按复制本段文字,打开网络视频会议客户端";

    //服务器IP
    String CLIP_KEY_SERVER_IP = "S";
    //会议号
    String CLIP_KEY_CODE = "C";
    //密码
    String CLIP_KEY_ROOM_PASSWORD = "K";
    //会议类型
    String CLIP_KEY_TYPE = "T";

    String CLIP_SPLIT_START = "[";
    String CLIP_SPLIT_END = "]";

    //无效的空密码
    String CLIP_INVILD_PWD = "d41d8cd98f00b204e9800998ecf8427e";

    /**
     * The two request codes must stay distinct so that result callbacks can tell the
     * multi-permission request apart from a return from the app details screen.
     */
    int REQUEST_CODE_PERMISSION_MULTI = 2007;//申请多个权限的requestCode
    int REQUEST_CODE_PERMISSION_SETTING = 27;//跳转到应用详情中的 requestCode
}
