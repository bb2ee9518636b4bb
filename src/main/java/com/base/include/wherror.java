/*
 * Defines the program's result codes as shorts: 0 means success, -1 is the unknown error, and the
 * other failure codes are negative values between -4514 and -5536. getErroDes turns a code into
 * user-facing text, taken either from a string resource or from a ResValueHelper method. Codes
 * with no case in its switch get a generic error text followed by the number. Codes used as case
 * labels there must stay distinct, or the switch will not compile.
 */
package com.base.include;

import com.R;
import com.base.msfoundation.DataTypeConvert;
import com.base.util.ResValue;
import com.base.util.ResValueHelper;

public class wherror {
    public static final short errDownloadFailed = -5432; //下载失败
    public static final short errFoundNewVersion = -5430; //发现新版本
    public static final short errIsLatestVersion = -5429; //已经是最新的版本
    public static final short errRoomHasBeenDeleted = -5428; //会议已经删除
    public static final short errRoomNotFound = -5425; //会议不存在
    public static final short errCommandConnNotExists = -5434; // 命令连接不存在
    public static final short errCloneUpdate = -5431;//与现有版本号一致，无需更新
    /**
     * Has no case in getErroDes, so it is shown through the generic error text with its number.
     */
    public static final short errCenterAuthWaiting = -5435;

    /**
     * This group and the ones below have no case in getErroDes unless listed there. Their values
     * only need to stay unique among the codes the switch matches.
     */
    public static final short errGethostnamefail = -5514;
    public static final short errInvalidipaddr = -5516;
    public static final short errInvalidport = -5515;
    public static final short errSetsockreuseaddrfail = -5518;
    public static final short errGetfuncptrfail = -5517;
    public static final short errCreatesockfail = -5531;
    public static final short errInitsocklibfail = -5532;
    public static final short errBindsockfail = -5530;
    public static final short errListensockfail = -5529;
    public static final short errFindsockfail = -5528;
    public static final short errIocpparamexists = -5527;
    public static final short errSendtofail = -5526;
    public static final short errRecvfromfail = -5525;
    public static final short errPostrecvfromfail = -5520;
    public static final short errPostrecvfail = -5521;
    public static final short errPostsendfail = -5519;
    public static final short errPostconnectexfail = -5522;
    public static final short errPostacceptexfail = -5523;
    public static final short errAssocsockiocpfaild = -5524;
    public static final short errAllocnetpointfail = -5500;
    public static final short errHwndinused = -5495;
    public static final short errThreadstartfaild = -5505;
    public static final short errIsalreadyrunning = -5504;
    public static final short errDatabufoverflow = -5503;
    public static final short errIocpparamrecycle = -5502;
    public static final short errIocpstopped = -5501;
    public static final short errAlreadyexists = -5486;
    public static final short errKickoutbyanother = -5487;
    public static final short errKickoutByAdmin = -5477;
    public static final short errUnrecvpackage = -5482;
    public static final short errUnsupportedstream = -5481;
    public static final short errSessionexists = -5479;
    public static final short errOwnerQuit = -5478;
    public static final short errParamerror = -5510;
    public static final short errTimeout = -5497;
    public static final short errDataexception = -5484;
    public static final short errBusiId = -5466;   //身份验证失败

    public static final short errPdulenerror = -5513;
    public static final short errDispatchpduerror = -5512;
    public static final short errProtcoltypeerror = -5511;
    public static final short errNotifylenerror = -5509;
    public static final short errFindtimereventfail = -5508;
    public static final short errNotconnected = -5498;
    public static final short errNotfind = -5494;
    public static final short errReachmaxsize = -5492;
    public static final short errRoompwderror = -5488;
    public static final short errNotfindmdl = -5480;
    /**
     * The only failure code outside the -4514 to -5536 range. It has no case in getErroDes, so it
     * falls through to the default text.
     */
    public static final short errUnknownerror = -1;

    public static final short errAuthnoresponse = -5483;
    public static final short errFindnetpointfail = -5499;
    public static final short errCreatemmtimerfail = -5507;
    public static final short errCreatedirFailed = -4529;
    public static final short errProgressNotify = -4528;
    public static final short errOutofrange = -5491;
    public static final short errHttpFailed = -4515;
    public static final short errThrowException = -4516;
    /**
     * The lowest code in the class. getErroDes maps it to the login-information error text rather
     * than to a general failure text.
     */
    public static final short errFailed = -5536;
    public static final short errThreadStop = -4514;

    public static final short errReject = -5470;
    public static final short errOwnVideoNotOp = -4519;
    public static final short errVideoNotView = -4518;
    public static final short errVideoChannelNotFound = -4525;
    public static final short errVideoChannelOverflow = -4526;
    public static final short errNullPoint = -4524;
    public static final short errUncompressException = -5433;
    public static final short errNotsupported = -5493;
    public static final short errUnhandledcmd = -5489;
    public static final short errRoomid = -5485;
    public static final short errNobuffers = -5496;
    public static final short errAccountHasDeleted = -5464;   //用户已经删除了
    public static final short errIsbusing = -5490;    //正忙于某种操作,当网络断开时,同时又有其他的操作
    public static final short errAccountIsDisabled = -5465;   //用户被禁用
    public static final short errExpire = -5467;              //已过期
    /**
     * The only non-negative code. getErroDes maps it to its own success text instead of the
     * default.
     */
    public static final short errSuccess = 0;                //成功
    public static final short errIdentCodeInvalid = -5475;
    public static final short errInvalidDbConn = -5474;
    public static final short errWaiting = -5473;       //需要等待
    public static final short errRoomlocked = -5472;
    public static final short errWaitingUserexit = -5471;
    public static final short errAgree = -5469;         //同意
    public static final short errNoRight = -5468;
    public static final short errConflict = -5476;
    public static final short errUserIsBrowseVideo = -4520;
    public static final short errUserNoOperPrivsEx = -4521;
    public static final short errNioConnFailed = -4533;
    public static final short errNioConnUnknownerror = -4522;
    public static final short errNioHandlerExp = -4523;
    public static final short errNioException = -4530;
    public static final short errNioSendFailed = -4531;
    public static final short errNioRecvFailed = -4532;
    public static final short errFilereadfail = -5533;
    public static final short errFileopenfail = -5534;
    public static final short errFilenotexists = -5535;
    public static final short errUserNameIsEmpty = -4534;    // 用户名为空
    public static final short errThreadnotready = -5506;
    public static final short errNetTesting = -4535;

    public static final short errNioNoSendRecvTimeout = -4527;


      /**
       * Accepts an int but casts it to short first, so values outside the short range wrap.
       * Example: 60042 becomes (short) -5494, which is errNotfind, so it returns the
       * account-does-not-exist text.
       */
      public static String getErroDes(int err){
        String des;
        switch((short) err){
            case errFailed:
                des = ResValue.getString(R.string.wherror_login_info_error);
                break;
            case errNotfind:
                des = ResValue.getString(R.string.wherror_account_does_not_exist);
                break;
            case errReachmaxsize:
                // Some texts come from ResValueHelper methods instead of a fixed string id, so
                // those texts are decided inside that helper.
                des = ResValueHelper.getReachMaxSizeName();
                break;
            case errOutofrange:
                des = ResValue.getString(R.string.wherror_the_server_is_full);  //服务器已满
                break;
            case errIsbusing:
                des = ResValue.getString(R.string.wherror_busy_doing);  //正忙于某种操作,当网络断开时 ,同时又有其他的操作
                break;
            case errRoompwderror:
                des = ResValueHelper.getWrongRoomPwdName();
                break;
            case errAlreadyexists:
                des = ResValue.getString(R.string.wherror_account_already_exists);
                break;
            case errDataexception:
                des = ResValue.getString(R.string.wherror_data_error);//数据异常
                break;
            case errAuthnoresponse:
                des = ResValue.getString(R.string.wherror_timeout);
                break;
            case errWaiting:
                des = ResValue.getString(R.string.wherror_waitting);
                break;
            case errWaitingUserexit:
                // A user-exit wait is reported with the cancel text from ResValueHelper.
                des = ResValueHelper.getCancelName();
                break;
            case errReject:
                des = ResValueHelper.getRejectName();
                break;
            case errAgree:
                des = ResValueHelper.getAgreeName();
                break;
            case errNoRight:
                des = ResValueHelper.getNoPreName();
                break;
            case errExpire:
                des = ResValueHelper.getRoomExpiredName();
                break;
            case errBusiId:
                des =ResValueHelper.getStaffOnlyName();
                break;
            case errAccountIsDisabled:   //用户被禁用
                des = ResValue.getString(R.string.wherror_forbiden);
                break;
            case errRoomHasBeenDeleted:
                des = ResValueHelper.geRoomHasBeenDeletedName();
                break;
            case errRoomNotFound:
                des = ResValue.getString(R.string.wherror_room_not_found);
                break;
            // errNioConnFailed and errNioConnUnknownerror both return the same connection-failed
            // text.
            case errNioConnFailed:
                des = ResValue.getString(R.string.wherror_connect_failed);
                break;
            case errNioConnUnknownerror:
                des = ResValue.getString(R.string.wherror_connect_failed);
                break;
            case errUserNoOperPrivsEx:
                des = ResValue.getString(R.string.wherror_no_per_to_do);
                break;
            case errThreadStop:
                des = ResValue.getString(R.string.wherror_thread_stopped);
                break;
            case errSuccess:
                des = ResValue.getString(R.string.wherror_success);
                break;
            default:
                // Reached by every code without a case, such as errTimeout. It appends ":" and the
                // number produced by DataTypeConvert.shortToInt to the generic error text.
                des = String.format(ResValue.getString(R.string.wherror_error)+":%d", DataTypeConvert.shortToInt((short) err));
                break;

        }
        return des;
    }
}
