/*
 * Singleton front for the NIM instant-messaging features called from JavaScript. NeteaseIMPlugin
 * looks up one of its public methods by name through reflection and invokes it with the JS params
 * object and callback. Each method either hands that pair to a service from the unnamed package
 * (usually a fresh instance per call), uses a manager held by ServiceHolder, or answers the
 * callback itself. The only shared state is the static Context set by getInstance, which the
 * attachment, gallery, database, recording, playback and badge-support methods pass on.
 */
package com.elvadex.plugin.nim;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

import unnamed.AudioPlayback;
import unnamed.BadgeUpdater;
import unnamed.MessageHistoryService;
import unnamed.MessageService;
import unnamed.NimUserService;
import unnamed.RecentSessionManager;
import unnamed.ServiceHolder;
import unnamed.BadgeUtils;
import unnamed.TeamHelper;

/**
 * 网易云信插件
 */
public class IMKitController {
    /**
     * Built eagerly; with the constructor private, getInstance is the only way to reach it.
     */
    private static final IMKitController imKitSingle = new IMKitController();
    /**
     * Static and overwritten on every getInstance call, so every method uses whichever context was
     * passed last.
     */
    private static Context mContext;

    private IMKitController() {
    }

    public static IMKitController getInstance(Context context) {
        mContext = context;
        return imKitSingle;
    }

    /**
     * 网易云信登录
     */
    public void loginNIM(final JSONObject msg, final CallbackContext callbackContext) {
        // This method and every other public one here must keep the parameters (JSONObject,
        // CallbackContext). NeteaseIMPlugin resolves them with getMethod using exactly those two
        // types, and the method name is the function string sent from JavaScript, so renaming a
        // method breaks its JS callers.
        ServiceHolder.getClientManager().login(msg, callbackContext);
    }

    /**
     * 获取在线状态
     */
    public void getOnlineStatus(final JSONObject msg, final CallbackContext callbackContext) {
        ServiceHolder.getClientManager().getLoginStatus(msg, callbackContext);
    }

    /**
     * 退出登录
     */
    public void logoutNIM(final JSONObject msg, final CallbackContext callbackContext) {
        ServiceHolder.getClientManager().logout();
        // Success is sent as soon as logout() returns; the msg argument is not read.
        callbackContext.success();
    }

    /////////////////////////// 消息模块 ///////////////////////////////

    /**
     * 发送文本消息
     */
    public void sendTextMessage(final JSONObject msg, final CallbackContext callbackContext) {
        // The six send methods differ only in the MsgTypeEnum passed; msg and the callback go
        // through unchanged.
        new MessageService().sendMessage(msg, MsgTypeEnum.text, callbackContext);
    }

    /**
     * 发送图片消息
     */
    public void sendImageMessage(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().sendMessage(msg, MsgTypeEnum.image, callbackContext);
    }

    /**
     * 发送语音消息
     */
    public void sendAudioMessage(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().sendMessage(msg, MsgTypeEnum.audio, callbackContext);
    }

    /**
     * 发送文件消息
     */
    public void sendFileMessage(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().sendMessage(msg, MsgTypeEnum.file, callbackContext);
    }

    /**
     * 发送自定义消息
     */
    public void sendCustomMessage(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().sendMessage(msg, MsgTypeEnum.custom, callbackContext);
    }

    /**
     * 发送Tip消息
     */
    public void sendTipMessage(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().sendMessage(msg, MsgTypeEnum.tip, callbackContext);
    }

    /**
     * 撤回消息
     */
    public void revokeMessage(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().revokeMessage(msg, callbackContext);

    }

    /**
     * 转发消息
     */
    public void forwordMessage(final JSONObject msg, final CallbackContext callbackContext) {
        // JS must send this exact spelling as its function name for the call to resolve.
        new MessageService().forwardMessage(msg, callbackContext);
    }

    /**
     * 发送已读回执
     */
    public void sendMessageReceipt(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().sendReceipt(msg, callbackContext);
    }

    /**
     * 下载附件
     */
    public void downloadAttachment(final JSONObject msg, final CallbackContext callbackContext) {
        // Unlike the other MessageService calls, this one also takes the stored Context.
        new MessageService().downloadAttachment(msg, mContext, callbackContext);
    }

    /**
     * 保存到图库
     */
    public void saveImgToGallery(final JSONObject msg, final CallbackContext callbackContext) {
        String imgPath = msg.optString("imgUrl");
        // optString gives an empty string for a missing key, so the empty check is what catches an
        // absent imgUrl. For example, {} gets the error, while {"imgUrl":"a.jpg"} triggers a media
        // scan and then success.
        if (imgPath != null && !imgPath.isEmpty()) {
            new MessageService().scanMediaFile(imgPath, mContext);
            callbackContext.success();
        } else {
            callbackContext.error("imgUrl is null");
        }

    }

    /**
     * 更新本地扩展字段
     */
    public void updateMessageExt(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageService().updateLocalExtension(msg, callbackContext);
    }

    /**
     * 查询本地消息
     */
    public void getMessageList(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageHistoryService().queryMessageList(msg, callbackContext);
    }

    /**
     * 拉取消息记录
     */
    public void pullMessageList(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageHistoryService().pullMessageHistory(msg, callbackContext);
    }

    /**
     * 删除一条消息
     */
    public void deleteChattingHistory(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageHistoryService().deleteMessage(msg, callbackContext);
    }

    /**
     * 清空本地聊天记录
     */
    public void clearChattingHistory(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageHistoryService().clearChatHistory(msg, callbackContext);
    }

    /**
     * 保存 Tip 消息到本地
     */
    public void saveTipMessageToLocal(final JSONObject msg, final CallbackContext callbackContext) {
        new MessageHistoryService().saveTipMessage(msg, callbackContext);
    }


    /**
     * 清空本地消息数据
     */
    public void clearMessageData(final JSONObject msg, final CallbackContext callbackContext) {
        // Only the context and callback are passed on; msg is not used.
        new MessageHistoryService().clearDatabase(mContext, callbackContext);
    }

    /////////////// 音视频 ///////////////////

    /**
     * 开始录音
     */
    public void startAudioRecording(final JSONObject msg, final CallbackContext callbackContext) {
        ServiceHolder.getKitManager(mContext).startRecording(msg, callbackContext);
    }

    /**
     * 结束录音
     */
    public void endAudioRecording(final JSONObject msg, final CallbackContext callbackContext) {
        // End and cancel run the same two steps: stop the current kit manager, then reset it in
        // ServiceHolder. They differ only in the stopRecording flag, false here and true on
        // cancel.
        ServiceHolder.getKitManager(mContext).stopRecording(false);
        ServiceHolder.resetKitManager();
    }

    /**
     * 取消录音
     */
    public void cancelAudioRecording(final JSONObject msg, final CallbackContext callbackContext) {
        ServiceHolder.getKitManager(mContext).stopRecording(true);
        ServiceHolder.resetKitManager();
    }


    /**
     * 播放语音
     */
    public void playAudio(final JSONObject msg, final CallbackContext callbackContext) {
        // The chat message arrives as a JSON string under the msg key and is parsed with fastjson
        // rather than org.json. Playback needs its id and an attach object holding a non-empty
        // filePath, and each missing piece gets the same error.
        com.alibaba.fastjson.JSONObject msgObj = JSON.parseObject(msg.optString("msg"));
        if (msgObj != null) {
            String msgId = msgObj.getString("id");
            com.alibaba.fastjson.JSONObject attach = msgObj.getJSONObject("attach");
            if (attach != null) {
                String filePath = attach.getString("filePath");
                // A missing or empty filePath (not downloaded yet) is reported as an error.
                if (filePath != null && !filePath.isEmpty()) {
                    // optInt gives 0 when audioStreamType is absent, so mode 0 is then passed to
                    // play.
                    int mode = msg.optInt("audioStreamType");
                    // A chat manager is created for this file on each play; stopPlayAudio looks
                    // one up through getChatManager.
                    ServiceHolder.createChatManager(mContext, filePath).play(mode, callbackContext);
                    // The message is marked read once play returns, whatever play reports to the
                    // callback.
                    new MessageService().updateStatus(msgId, MsgStatusEnum.read);
                } else {
                    callbackContext.error("参数解析失败");
                }
            } else {
                callbackContext.error("参数解析失败");
            }
        } else {
            callbackContext.error("参数解析失败");
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayAudio(final JSONObject msg, final CallbackContext callbackContext) {
        AudioPlayback playback = ServiceHolder.getChatManager();
        // When getChatManager returns null, the callback gets no result.
        if (playback != null) {
            playback.stopPlayback(callbackContext);
        }
    }


    // ///////////////////////////最近会话///////////////////////

    /**
     * 设置当前聊天ID
     */
    public void setChattingAccount(final JSONObject msg, final CallbackContext callbackContext) {
        new RecentSessionManager().setChattingState(msg, callbackContext);
    }

    /**
     * 查询最近会话列表
     */
    public void queryRecentContacts(final JSONObject msg, final CallbackContext callbackContext) {
        // msg is ignored; the query needs only the callback.
        new RecentSessionManager().queryRecent(callbackContext);
    }

    /**
     * 删除最近会话
     */
    public void deleteRecentContact(final JSONObject msg, final CallbackContext callbackContext) {
        new RecentSessionManager().deleteRecentBySession(msg, callbackContext);
    }

    /**
     * 清除会话未读数
     */
    public void clearUnreadCount(final JSONObject msg, final CallbackContext callbackContext) {
        new RecentSessionManager().clearUnread(msg, callbackContext);
    }

    /**
     * 获取总未读数
     */
    public void getTotalUnreadCount(final JSONObject msg, final CallbackContext callbackContext) {
        new RecentSessionManager().getTotalUnread(msg, callbackContext);
    }

    /**
     * 设置会话@
     */
    public void setRecentContactAited(final JSONObject msg, final CallbackContext callbackContext) {
        // The @ marker methods are static on RecentSessionManager, so no instance is created.
        RecentSessionManager.addAtMessage(msg, callbackContext);
    }

    /**
     * 清除会话@
     */
    public void clearRecentContactAited(final JSONObject msg, final CallbackContext callbackContext) {
        RecentSessionManager.removeAtMessage(msg, callbackContext);
    }


    ////////////// 群成员 /////////////////


    /**
     * 查询群资料
     */
    public void getTeamInfoByTeamId(final JSONObject msg, final CallbackContext callbackContext) {
        // Each team call builds a fresh TeamHelper and passes msg and the callback through
        // unchanged.
        new TeamHelper().queryTeam(msg, callbackContext);
    }


    /**
     * 查询我的群
     */
    public void getAllMyTeams(final JSONObject msg, final CallbackContext callbackContext) {
        new TeamHelper().queryTeamList(msg, callbackContext);
    }


    /**
     * 拉取群成员
     */
    public void fetchTeamMembers(final JSONObject msg, final CallbackContext callbackContext) {
        new TeamHelper().queryMemberList(msg, callbackContext);
    }

    /**
     * 查询群成员
     */
    public void queryTeamMember(final JSONObject msg, final CallbackContext callbackContext) {
        new TeamHelper().queryTeamMember(msg, callbackContext);
    }

    /**
     * 查询已禁言群成员
     */
    public void fetchTeamMutedMembers(final JSONObject msg, final CallbackContext callbackContext) {
        new TeamHelper().queryMutedMembers(msg, callbackContext);
    }

    /**
     * 更新群昵称
     */
    public void updateNickInTeam(final JSONObject msg, final CallbackContext callbackContext) {
        new TeamHelper().updateMemberNick(msg, callbackContext);
    }


    /////////////////// 用户信息 ///////////////////////

    /**
     * 获取用户信息
     */
    public void getUser(final JSONObject msg, final CallbackContext callbackContext) {
        // Each user call builds a fresh NimUserService and passes msg and the callback through
        // unchanged.
        new NimUserService().getUserInfo(msg, callbackContext);
    }

    /**
     * 查询一组用户信息
     */
    public void getUsers(final JSONObject msg, final CallbackContext callbackContext) {
        new NimUserService().getUserInfoList(msg, callbackContext);
    }

    /**
     * 更新用户信息
     */
    public void updateMyInfo(final JSONObject msg, final CallbackContext callbackContext) {
        new NimUserService().updateMyInfo(msg, callbackContext);
    }

    /**
     * 判断是否支持角标
     */
    public void isBadgeCounterSupported(final JSONObject msg, final CallbackContext callbackContext) {
        boolean result = BadgeUtils.isBadgeSupported(mContext);
        // The callback receives the flag as an int: 1 when badges are supported, 0 when not.
        int num = result ? 1 : 0;
        callbackContext.success(num);
    }


    /**
     * 更新角标数量
     */
    public void updateBadgerCount(final JSONObject msg, final CallbackContext callbackContext) {
        // optInt returns 0 for a missing unreadNum, so an absent field sets the badge to 0. No
        // result is sent on the callback.
        int num = msg.optInt("unreadNum");
        BadgeUpdater.setBadgeCount(num);
    }



}
