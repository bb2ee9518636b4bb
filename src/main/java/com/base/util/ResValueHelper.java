/*
 * Maps each user-facing role label, status message and error text to a string resource and returns
 * it through ResValue.getString. Every method has the same shape: a switch whose selector is the
 * literal 0, a case 3003 that returns the _xietongjiaoyu variant of a key, and a default that
 * returns the base key. Because the selector is fixed at 0, only the default branches run, so
 * callers always get the base strings. The methods share no state and can be called in any order.
 */
package com.base.util;

import com.R;

/**
 * 按构建版本选择字符串资源，当前构建固定使用默认资源，3003 对应定制版本资源
 */
public class ResValueHelper {

    /**
     * 申请临时主持人
     */
    public static String getTryMakeTempAdminName() {
        // The constant selector 0 never matches the case 3003 label, so the default branch decides
        // the result. Each method has its own copy of this selector, so changing one leaves the
        // others unchanged.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_more_apply_temp_admin_xietongjiaoyu);
            default:
                // Base key act_more_apply_temp_admin. The variant key is the same name with the
                // _xietongjiaoyu suffix, a naming rule that every method here follows.
                return ResValue.getString(R.string.act_more_apply_temp_admin);
        }
    }

    /**
     * 点击临时主持人Toast提示已经是主持人
     */
    public static String getAlreadyAdminToast() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_more_already_admin_xietongjiaoyu);
            default:
                // Resolves act_more_already_admin, the only key this method can return while the
                // selector stays 0.
                return ResValue.getString(R.string.act_more_already_admin);
        }
    }

    /**
     * 申请成为主持人，且申请成功
     */
    public static String getTryMakeTempAdminSuccessName() {
        // This method and the failure method below share the act_menu_apply_temp_ prefix and
        // differ only by the succeed and failed suffixes.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_menu_apply_temp_succeed_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.act_menu_apply_temp_succeed);
        }
    }

    /**
     * 申请成为主持人，且申请失败
     */
    public static String getTryMakeTempAdminFailedName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_menu_apply_temp_failed_xietongjiaoyu);
            default:
                // Resolves act_menu_apply_temp_failed.
                return ResValue.getString(R.string.act_menu_apply_temp_failed);
        }
    }

    /**
     * 参会者列表，非管理员，非主持人身份标示
     */
    public static String getAttenderNormal() {
        // The four attendee label methods read the xml_item_attendee_ keys normal, admin,
        // temp_admin and system_admin, in that order.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.xml_item_attendee_normal_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.xml_item_attendee_normal);
        }
    }

    /**
     * 参会者管理员身份标示
     */
    public static String getAttenderAdmin() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.xml_item_attendee_admin_xietongjiaoyu);
            default:
                // Resolves xml_item_attendee_admin.
                return ResValue.getString(R.string.xml_item_attendee_admin);
        }
    }

    /**
     * 参会者临时主持人身份标示
     */
    public static String getAttenderTempAdmin() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.xml_item_attendee_temp_admin_xietongjiaoyu);
            default:
                // Resolves xml_item_attendee_temp_admin, which is a separate key from the plain
                // admin label above.
                return ResValue.getString(R.string.xml_item_attendee_temp_admin);
        }
    }

    /**
     * 参会者系统主持人身份标示
     */
    public static String getAttenderSystemAdmin() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.xml_item_attendee_system_admin_xietongjiaoyu);
            default:
                // Resolves xml_item_attendee_system_admin.
                return ResValue.getString(R.string.xml_item_attendee_system_admin);
        }
    }

    /**
     * 自由模式、主持模式
     */
    public static String getMeetingModeName() {
        // A single key, act_more_meeting_mode, backs this label. The switch chooses only between
        // that key and its variant, not between the two meeting modes.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_more_meeting_mode_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.act_more_meeting_mode);
        }
    }

    /**
     * 没有权限
     */
    public static String getNoPreName() {
        // Starts the wherror_ group of error texts, which runs from here through the room-deleted
        // method.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_no_per_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.wherror_no_per);
        }
    }

    /**
     * 房间密码认证失败
     */
    public static String getWrongRoomPwdName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_room_pwd_error_xietongjiaoyu);
            default:
                // wherror_room_pwd_error is a separate resource from the
                // frag_room_list_pwd_is_null key returned by getRoomPwdWrongName, so editing one
                // string leaves the other as it is.
                return ResValue.getString(R.string.wherror_room_pwd_error);
        }
    }

    /**
     * 申请被同意
     */
    public static String getAgreeName() {
        // This method and the next two resolve the outcomes of an application: wherror_authorized,
        // wherror_rejected and wherror_canceled.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_authorized_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.wherror_authorized);
        }
    }

    /**
     * 申请被拒绝
     */
    public static String getRejectName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_rejected_xietongjiaoyu);
            default:
                // Resolves wherror_rejected.
                return ResValue.getString(R.string.wherror_rejected);
        }
    }

    /**
     * 申请被取消
     */
    public static String getCancelName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_canceled_xietongjiaoyu);
            default:
                // Resolves wherror_canceled.
                return ResValue.getString(R.string.wherror_canceled);
        }
    }

    /**
     * 仅限内部人员
     */
    public static String getStaffOnlyName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_staff_only_xietongjiaoyu);
            default:
                // Resolves wherror_staff_only.
                return ResValue.getString(R.string.wherror_staff_only);
        }
    }

    /**
     * 房间达到最大人数
     */
    public static String getReachMaxSizeName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_reached_the_ceiling_xietongjiaoyu);
            default:
                // Resolves wherror_reached_the_ceiling.
                return ResValue.getString(R.string.wherror_reached_the_ceiling);
        }
    }

    /**
     * 房间被删除
     */
    public static String geRoomHasBeenDeletedName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.wherror_room_deleted_xietongjiaoyu);
            default:
                // Returns wherror_room_deleted. getDeletedName returns act_menu_room_deleted,
                // which is a different resource.
                return ResValue.getString(R.string.wherror_room_deleted);
        }
    }

    /**
     * 登录输入的邀请码无效
     */
    public static String geInviteCodeName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_login_invite_code_is_invalid_xietongjiaoyu);
            default:
                // Invite-code texts come in two keys: is_invalid here and is_illegal in the next
                // method.
                return ResValue.getString(R.string.act_login_invite_code_is_invalid);
        }
    }

    /**
     * 登录输入的邀请码不合法
     */
    public static String geIlleageCodeName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_login_invite_code_is_illegal_xietongjiaoyu);
            default:
                // Resolves act_login_invite_code_is_illegal.
                return ResValue.getString(R.string.act_login_invite_code_is_illegal);
        }
    }

    /**
     * 被请出房间
     */
    public static String getExpelledName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_menu_expelled_xietongjiaoyu);
            default:
                // Resolves act_menu_expelled.
                return ResValue.getString(R.string.act_menu_expelled);
        }
    }

    /**
     * 会议关闭
     */
    public static String getCloseConfName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_menu_break_up_xietongjiaoyu);
            default:
                // Resolves act_menu_break_up.
                return ResValue.getString(R.string.act_menu_break_up);
        }
    }

    /**
     * 会议删除
     */
    public static String getDeletedName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_menu_room_deleted_xietongjiaoyu);
            default:
                // Resolves act_menu_room_deleted.
                return ResValue.getString(R.string.act_menu_room_deleted);
        }

    }

    /**
     * 确认退出吗
     */
    public static String geLogoutName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_menu_logout_confirm_xietongjiaoyu);
            default:
                // Resolves act_menu_logout_confirm.
                return ResValue.getString(R.string.act_menu_logout_confirm);
        }
    }

    /**
     * 房间不存在
     */
    public static String geRoomNotExistName() {
        // Starts the frag_room_list_ group: room_not_exist, waitting_for_authority, room_locked
        // and pwd_is_null.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.frag_room_list_room_not_exist_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.frag_room_list_room_not_exist);
        }
    }

    /**
     * 房间等待权限
     */
    public static String getWait4AthName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.frag_room_list_waitting_for_authority_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.frag_room_list_waitting_for_authority);
        }
    }

    /**
     * 房间被锁
     */
    public static String getRoomLockedName() {
        // frag_room_list_room_locked is distinct from chat_msg_conference_state_lock, which
        // getRoomLockName returns.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.frag_room_list_room_locked_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.frag_room_list_room_locked);
        }
    }



    /**
     * 房间密码错误
     */
    public static String getRoomPwdWrongName() {
        // Returns frag_room_list_pwd_is_null, whatever the method name and its doc comment say.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.frag_room_list_pwd_is_null_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.frag_room_list_pwd_is_null);
        }
    }

    /**
     * 单人登录被踢
     */
    public static String getAlreadyLogoutName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.act_single_view_already_logout_xietongjiaoyu);
            default:
                // Resolves act_single_view_already_logout.
                return ResValue.getString(R.string.act_single_view_already_logout);
        }
    }

    /**
     * 进入房间
     */
    public static String getEnterRoomName() {
        // The enter and leave chat messages use chat_msg_enter and chat_msg_leave.
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_enter_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_enter);
        }
    }

    /**
     * 离开房间
     */
    public static String getLeaveRoomName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_leave_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_leave);
        }
    }

    /**
     * Returns the chat_msg_record_privs text, or its variant when the selector is 3003.
     */
    public static String getRecordPrivsName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_record_privs_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_record_privs);
        }
    }

    /**
     * Returns the chat_msg_sync_privs text.
     */
    public static String getSyncPrivsName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_sync_privs_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_sync_privs);
        }
    }

    /**
     * Returns chat_msg_conference_mode_free. The next method returns the matching _cen key.
     */
    public static String getChangMode2FreeName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_conference_mode_free_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_conference_mode_free);
        }
    }

    /**
     * Returns chat_msg_conference_mode_cen.
     */
    public static String getChangMode2CenName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_conference_mode_cen_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_conference_mode_cen);
        }
    }

    /**
     * Returns chat_msg_conference_state_lock. The unlock and expired methods below read the same
     * state_ family of keys.
     */
    public static String getRoomLockName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_conference_state_lock_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_conference_state_lock);
        }
    }

    /**
     * Returns chat_msg_conference_state_unlock.
     */
    public static String getRoomUnlockName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_conference_state_unlock_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_conference_state_unlock);
        }
    }

    /**
     * Returns chat_msg_conference_state_expired.
     */
    public static String getRoomExpiredName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.chat_msg_conference_state_expired_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.chat_msg_conference_state_expired);
        }
    }

    /**
     * Returns privs_level_admin.
     */
    public static String getLevelAdminName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.privs_level_admin_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.privs_level_admin);
        }
    }

    /**
     * Returns privs_level_admin_speaker.
     */
    public static String getLevelAdminSpeakerName() {
        switch (0) {
            case 3003:
                return ResValue.getString(R.string.privs_level_admin_speaker_xietongjiaoyu);
            default:
                return ResValue.getString(R.string.privs_level_admin_speaker);
        }
    }

}
