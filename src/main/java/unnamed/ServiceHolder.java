/*
 * Keeps one shared instance of each service in static fields. AudioRecordService, ObserverService
 * and LoginHelper are created on first request and then reused. createChatManager builds a new
 * AudioPlayback on every call, and getChatManager returns the latest one, or null before the first
 * create.
 */
package unnamed;

import android.content.Context;

/**
 * 本类用于管理Service的单例
 */
public class ServiceHolder {
    // kit管理
    private static AudioRecordService kitManager = null;
    // 聊天管理
    private static AudioPlayback chatManager = null;
    // 消息监听
    private static ObserverService observerService = null;
    // 客户端管理
    private static LoginHelper clientManager = null;

    public static AudioRecordService getKitManager(Context context) {
        if (kitManager == null) {
            // Only the first caller's context is used; later contexts are ignored until
            // resetKitManager clears the instance.
            kitManager = new AudioRecordService(context);
        }
        return kitManager;
    }

    public static void resetKitManager() {
        kitManager = null;
    }

    public static ObserverService getObserverService() {
        if (observerService == null) {
            observerService = new ObserverService();
        }
        return observerService;
    }

    public static LoginHelper getClientManager() {
        if (clientManager == null) {
            clientManager = new LoginHelper();
        }
        return clientManager;
    }

    public static AudioPlayback createChatManager(Context context, String param) {
        chatManager = new AudioPlayback(context, param);
        return chatManager;
    }

    public static AudioPlayback getChatManager() {
        return chatManager;
    }
}
