/*
 * Handles device events for RtcHelper. A new incoming call is kept only while no call or group
 * connection is active; it is then stored, given the helper's call connection listener and
 * announced through onIncomingCall, and any other incoming call is rejected. State 200 sends a
 * login status message to the plugin and wires the device's group manager to the group call
 * listener. State -1001 drops the current call, and -1500 sends a logout status message.
 */
package unnamed;

import com.galralix.jkly.plugin.RTCPlugin.TyRtc;

import org.apache.cordova.LOG;

import rtc.sdk.iface.Connection;
import rtc.sdk.iface.DeviceListener;

class DeviceStateListener implements DeviceListener {
     final RtcHelper owner;

    DeviceStateListener(RtcHelper rtcHelper) {
        this.owner = rtcHelper;
    }

    @Override
    public void onNewCall(Connection conn) {
        LOG.i("RTCHelper", "onNewCall: ");
        // One connection at a time: a call arriving during a call or group session is rejected at
        // once.
        if (owner.callConnection == null && owner.groupConnection == null)
        {
            owner.incomingCall = true;
            owner.callConnection = conn;
            owner.callConnection.setIncomingListener(owner.callConnectionListener);
            owner.onIncomingCall(owner.callConnection);
        } else
        {
            conn.reject();
        }
    }

    @Override
    public void onQueryStatus(int reason, String info) {
    }

    @Override
    public void onReceiveIm(String from, String to, String msg) {
    }

    @Override
    public void onSendIm(int nStatus) {
    }

    @Override
    public void onDeviceStateChanged(int state) {
        LOG.e("DeviceListener", "onDeviceStateChanged,result=" + state);

        if (state == 200) //登录成功
        {
            TyRtc.sendReceiveMessage("{\"status\":\"LOGINSUCESS\"}", true);
            // device is null after release or a failed registerSip, so the group manager is
            // fetched only when a device exists.
            if (owner.device != null) {
                owner.groupMgr = owner.device.getGroup();
                owner.groupMgr.setGroupCallListener(owner.groupCallListener);
            }
        }
        else if (state == -1001)
        {
            hangUpCall();
        }
        else if (state == -1002 && owner.client != null)
        {
            onRetry();
        }

        else if (state == -1500) //设备注销
        {
            TyRtc.sendReceiveMessage("{\"status\":\"DEVICELOGOUT\"}", true);
        }
    }

    private void hangUpCall() {
        if (owner.callConnection != null)
        {
            owner.callConnection.disconnect();
            owner.callConnection = null;
        }
    }

    private void onRetry() {
    }

}
