// Stand-in for the YunTongXun plugin's companion app: answers its login, video, voice and exit broadcasts.
package companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class CcpResponder extends BroadcastReceiver {
    public static final String LOGIN = "com.ccpkyee.action.CCPKYEELOGIN";
    public static final String DOC_LOGIN = "com.ccpkyee.action.CCPKYEEDOCLOGIN";
    public static final String VIDEO = "com.ccpkyee.action.CCPKYEEVIDEO";
    public static final String VOICE = "com.ccpkyee.action.CCPKYEEVOICE";
    public static final String EXIT = "com.ccpkyee.action.CCPExit";
    /** The action the host app listens on for the companion's answers. */
    public static final String RESULT = "com.kyee.KYMH.YunTongXunRec";
    static final int CONNECTED = 0x2000;
    static final int CALL_STARTED = 12850;
    static final int EXITED = 0x2033;
    static final int BAD_INPUT = -1;

    /** Registers a responder, as the running companion does. */
    public static CcpResponder register(Context context) {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{LOGIN, DOC_LOGIN, VIDEO, VOICE, EXIT}) {
            filter.addAction(action);
        }
        CcpResponder responder = new CcpResponder();
        context.registerReceiver(responder, filter);
        return responder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int reason = BAD_INPUT;
        String msg = null;
        if (LOGIN.equals(action) || DOC_LOGIN.equals(action)) {
            String code = intent.getStringExtra(LOGIN.equals(action) ? "userCode" : "docCode");
            if (!TextUtils.isEmpty(intent.getStringExtra("adress")) && !TextUtils.isEmpty(code)) {
                reason = CONNECTED;
            } else {
                msg = "login failed: address and code are required";
            }
        } else if (VIDEO.equals(action) || VOICE.equals(action)) {
            if (!TextUtils.isEmpty(intent.getStringExtra("userPhoneNum"))) {
                reason = CALL_STARTED;
            } else {
                msg = "call failed: no number";
            }
        } else if (EXIT.equals(action)) {
            reason = EXITED;
        }
        Intent answer = new Intent(RESULT).putExtra("reason", reason);
        if (msg != null) {
            answer.putExtra("msg", msg);
        }
        context.sendBroadcast(answer);
    }
}
