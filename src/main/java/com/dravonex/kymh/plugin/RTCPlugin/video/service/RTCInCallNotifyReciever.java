/*
 * Relays a received broadcast to an incoming video-call screen through a short-lived service.
 * onReceive starts the nested service with opcode 1 and copies in all of the broadcast's extras.
 * The service checks the opcode and launches RTCVideoInActivity in a new task with the same
 * extras, then stops itself. onReceive stores the context before building the intent, because
 * buildServiceIntent reads it.
 */
package com.dravonex.kymh.plugin.RTCPlugin.video.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dravonex.kymh.plugin.RTCPlugin.video.RTCVideoInActivity;

/**
 * 接收服务发出的事件，并转换到页面中
 */
public class RTCInCallNotifyReciever extends BroadcastReceiver {


    public static final String TAG = "YuntxNotifyReceiver";

    public static final String EXTRA_OPT_CODE = "service_opt_code";

    /**
     * The only opcode the service acts on; 0 is the default for a missing extra and is treated as
     * invalid.
     */
    public static final int OPT_CALL_ARRIVED = 1;

    private Context context;

    /**
     * Builds the intent that starts {@link NotifyService} with the given operation code.
     */
    public Intent buildServiceIntent(int optCode) {
        Log.v(TAG, "YuntxNotifyReceiver  buildServiceAction....");
        // Uses the context field, so this is only valid after onReceive has set it.
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(EXTRA_OPT_CODE, optCode);

        return intent;
    }


    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "YuntxNotifyReceiver  onCallArrived....");
        this.context = context;
        // putExtras runs after the opcode is set, so a broadcast extra keyed service_opt_code
        // would replace the value 1.
        context.startService(buildServiceIntent(OPT_CALL_ARRIVED).putExtras(intent));
    }


    public static class NotifyService extends Service {

        public static final String SERVICE_ID = "ECSDK_Demo.NotifyService";

        @Override
        public IBinder onBind(Intent intent) {
            Log.v(TAG, "IBinder");
            // Returning null means the service can only be started, never bound.
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // From API 5 onward onStartCommand handles the intent, so this guard keeps a start
            // from being handled twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                handleIntent(intent);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.v(TAG, String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId, intent));
            handleIntent(intent);
            // A one-shot relay: it stops once it has handed off, and the system does not restart it.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        private void handleIntent(Intent receiveIntent) {
            if (receiveIntent == null) {
                Log.v(TAG, "receiveImp receiveIntent == null");
                return;
            }
            Log.v(TAG, "intent:action" + receiveIntent.getAction());
            // A start intent without the extra yields 0 and is dropped below.
            int opCode = receiveIntent.getIntExtra(EXTRA_OPT_CODE, 0);
            if (opCode == 0) {
                Log.v(TAG, "receiveImp invalid opcode.");
                return;
            }
            switch (opCode) {
                case OPT_CALL_ARRIVED:
                    Log.v(TAG, "receive call event");
                    Intent intent = new Intent(NotifyService.this, RTCVideoInActivity.class);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes every extra through to the activity, including the opcode itself.
                    intent.putExtras(receiveIntent);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    }
}
