/*
 * Watches the SDK's login data sync status. When it reaches SYNC_COMPLETED, it logs that and fires
 * the JavaScript event onSyncDone through BridgeUtils.callJs; every other status is ignored.
 */
package unnamed;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import org.apache.cordova.LOG;

class LoginSyncObserver implements Observer<LoginSyncStatus> {
    final ObserverService observerService;

    LoginSyncObserver(ObserverService observerService) {
        this.observerService = observerService;
    }

    @Override
    public void onEvent(LoginSyncStatus loginSyncStatus) {
        handleStatus(loginSyncStatus);
    }

    public void handleStatus(LoginSyncStatus loginSyncStatus) {
        if (loginSyncStatus == LoginSyncStatus.SYNC_COMPLETED) {
            LOG.v(ObserverService.TAG, "login sync data completed");
            BridgeUtils.callJs("", "onSyncDone");
        }
    }

}
