/*
 * Handles group call creation for RtcHelper. A created group connection is kept only while no call
 * or group connection is active, and it gets the helper's group connection listener; otherwise it
 * is rejected. Its info JSON is then parsed, and a parse error is only logged.
 */
package unnamed;

import jni.util.Utils;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.iface.Connection;
import rtc.sdk.iface.GroupCallListener;

class GroupCallListenerImpl implements GroupCallListener {
     final RtcHelper owner;

    GroupCallListenerImpl(RtcHelper rtcHelper) {
        this.owner = rtcHelper;
    }

    @Override
    public void onNotify(String action) {
    }

    @Override
    public void onCreate(Connection conn) {
        if (owner.groupConnection == null && owner.callConnection == null)
        {
            // The connection is stored before parsing, so it stays stored even when its info JSON
            // fails to parse.
            owner.groupConnection = conn;
            // Disconnect of this connection clears groupConnection through GroupConnectionListener.
            owner.groupConnection.setIncomingListener(owner.groupConnectionListener);

            Utils.PrintLog(5, "GroupVoiceListener onCreate",
                    "onCreate info" + conn.info().toString());

            try
            {
                // grpinviter, grptype, grpid and t must be present, or getBoolean, getInt or
                // getString throws JSONException; gvccreator and kgrpname fall back to an empty
                // string.
                JSONObject cobj = new JSONObject(conn.info());
                boolean isInviter = cobj.getBoolean("grpinviter");
                int grptype = cobj.getInt("grptype");
                String gvccreator = "";
                if (cobj.has("gvccreator")) {
                    gvccreator = cobj.getString("gvccreator");
                }
                String kgrpname = "";
                if (cobj.has("kgrpname")) {
                    kgrpname = cobj.getString("kgrpname");
                }
                String grpid = cobj.getString("grpid");
                int med = cobj.getInt("t");
            }
            catch ( JSONException e )
            {
                LOG.e("RTCHelper", "解析来电信息出错：", e);
            }
        }
        else {
            conn.reject();
        }
    }

    @Override
    public void onResponse(int result, String info) {
    }

}
