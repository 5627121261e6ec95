/*
 * Reports connection status changes to the page's onConnectStateListener as the status's numeric
 * value, but only once SessionContext's last active time is non-zero. A KICKOUT or
 * KICK_BY_OTHER_CLIENT status first clears the stored login info.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

class StatusObserver implements Observer<StatusCode> {

    final ObserverService owner;

    StatusObserver(ObserverService owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(StatusCode statusCode) {
        handleStatus(statusCode);
    }

    public void handleStatus(StatusCode statusCode) {
        if (SessionContext.getLastActiveTime() != 0) {
            if (StatusCode.KICKOUT.equals(statusCode) || StatusCode.KICK_BY_OTHER_CLIENT.equals(statusCode)) {
                ServiceHolder.getClientManager().clearLoginInfo();
            }
            BridgeUtils.callJs(statusCode.getValue() + "", "onConnectStateListener");
        }
    }
}
