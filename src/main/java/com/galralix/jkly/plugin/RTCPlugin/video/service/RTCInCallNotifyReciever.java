/*
 * Relays an incoming-call broadcast into a started service, which opens RTCVideoInActivity. The
 * receiver builds a service intent tagged with an opcode and copies every extra of the broadcast
 * onto it. The nested service reads the opcode, launches the activity in a new task carrying the
 * same extras, and stops itself after each start.
 */
package com.galralix.jkly.plugin.RTCPlugin.video.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.galralix.jkly.plugin.RTCPlugin.video.RTCVideoInActivity;

import org.apache.cordova.LOG;

/**
 * 呼叫回调通知广播接收器。
 * 收到呼叫后交由代理服务处理。
 */
public class RTCInCallNotifyReciever extends BroadcastReceiver {
    /**
     * Must stay non-zero, because handleIntent treats 0, the default when the extra is absent, as
     * invalid.
     */
    public static final int CALL_ARRIVED_OPCODE= 1;
    public static final String OPT_CODE_EXTRA ="service_opt_code";
    public static final String LOG_TAG = "YuntxNotifyReceiver";

    /**
     * Set by onReceive and read by buildServiceAction, so buildServiceAction needs an onReceive
     * call first to have a context.
     */
    private Context context;

    /**
     * 构建一个动作启动代理服务，
     *
     * @param opcode 操作码
     */
    public Intent buildServiceAction(int opcode) {
        LOG.v(LOG_TAG, "YuntxNotifyReceiver  buildServiceAction....");
        Intent intent = new Intent(context,NotifyService.class);
        intent.putExtra(OPT_CODE_EXTRA, opcode);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.v(LOG_TAG, "YuntxNotifyReceiver  onCallArrived....");
        // Stored before buildServiceAction runs, since that method builds its intent from this
        // field.
        this.context=context;
        Intent service = buildServiceAction(CALL_ARRIVED_OPCODE);
        // Runs after the opcode is put, so a broadcast extra under the same key would replace the
        // opcode.
        service.putExtras(intent);
        context.startService(service);
    }

    public static class NotifyService extends  Service{
        public NotifyService() {
        }

        public static final String SERVICE_TAG ="ECSDK_Demo.NotifyService";

        @Override
        public IBinder onBind(Intent intent) {
            LOG.v(LOG_TAG, "IBinder");
            // Returning null means the service can only be started, not bound.
            return null;
        }

        private void handleIntent(Intent intent) {
            if (intent == null) {
                LOG.v(LOG_TAG, "receiveImp receiveIntent == null" );
                return;
            }
            LOG.v(LOG_TAG, "intent:action"+ intent.getAction());

            // A missing opcode reads as 0 and is dropped.
            int opt = intent.getIntExtra(OPT_CODE_EXTRA, 0);
            if(0 == opt) {
                LOG.v(LOG_TAG, "receiveImp invalid opcode.");
                return;
            }
            switch (opt) {
                case CALL_ARRIVED_OPCODE:
                    LOG.v(LOG_TAG, "receive call event");
                    Intent inCallIntent = new Intent(this, RTCVideoInActivity.class);
                    // Needed to start an activity from a service context, which has no task of its
                    // own.
                    inCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //打开应用
                    inCallIntent.putExtras(intent);
                    startActivity(inCallIntent);
                    break;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // Before ECLAIR the system calls only onStart; from ECLAIR on it calls onStartCommand,
            // whose override handles the intent without calling super, so each intent is handled
            // once.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR){
                handleIntent(intent);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags,int startId){
            LOG.v(LOG_TAG, String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId, intent));
            handleIntent(intent);
            // The relay is a one-shot job: the service stops once it has handed off, and the
            // system does not restart it.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
    }
}
