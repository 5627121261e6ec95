/*
 * Wraps one SIP call behind the SDK's Connection interface. bindIncoming or bindOutgoing must run
 * first to create the inner SipCall, and most control methods forward to it, doing nothing or
 * returning -1 or null once it is cleared. SipCall receives the native call events, passes them to
 * the ConnectionListener and CallObserver, and stamps the outer timestamps. Quality samples and
 * ICE details gathered in onNetStatus live in static RtcConst fields shared across calls.
 * disconnect, onClose and onFail end in uploadLog, which averages, logs and posts them as JSON on
 * a background thread, then resets them.
 */
package rtc.sdk.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import jni.media.RtcMediaJava;
import jni.sip.Call;
import jni.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

public class RtcCall implements Connection {
    /**
     * Set by the bind methods and cleared by disconnect, ignore, onClose and onFail; most control
     * methods test it for null, so they become no-ops once the call has ended.
     */
    public SipCall mSip = null;
    /**
     * Receives ring, connect, video, network and disconnect events; ignore clears it so SipCall
     * stops forwarding them to the app.
     */
    ConnectionListener mListener;
    /**
     * Notified through onClose at most once per close path, since each path sets it to null right
     * after the call; info also lets it edit the media JSON.
     */
    CallObserver mEvt = null;

    /**
     * Milliseconds from System.currentTimeMillis: bindTime is set when bound, beginTime on answer
     * (0 means never answered), endTime when the call ends; lastLogTime and curLogTime pace the
     * sampling in onNetStatus.
     */
    long beginTime = 0, endTime = 0, lastLogTime = 0, curLogTime = 0, bindTime = 0;

    /**
     * Formats the current local time as year, month and day, a dash, then hours, minutes, seconds
     * and milliseconds.
     */
    private static String getTodayString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return sdf.format(curDate);
    }

    /**
     * Builds the SipCall for a call that arrived under the given native id and stores caller and
     * call info on it; callType also goes to the shared RtcConst so the uploaded report carries
     * it.
     */
    public RtcCall bindIncoming(int incomingId, String caller, String callInfo, int callType) {
        this.bindTime = System.currentTimeMillis();
        Utils.PrintLog(Log.WARN, "RtcCall", "bindIncoming: callType=" + callType + ", bindTime=" + this.bindTime);
        RtcConst.callType = callType;
        mSip = new SipCall(incomingId);
        mSip.mCallType = callType;
        mSip.mRemoteUri = caller;
        mSip.mCallInfo = callInfo;
        return this;
    }

    /**
     * Outgoing counterpart of bindIncoming: the SipCall constructor takes callee, our own uri and
     * the type, and bindTime set here is the start point for callBuildTime.
     */
    public RtcCall bindOutgoing(int outgoingId, String callee,
                                String our, int callType) {

        this.bindTime = System.currentTimeMillis();
        Utils.PrintLog(Log.WARN, "RtcCall", "bindOutgoing: callType=" + callType + ", bindTime=" + this.bindTime);

        RtcConst.callType = callType;
        mSip = new SipCall(outgoingId, callee, our, callType);
        return this;
    }

    @Override
    public void setIncomingListener(ConnectionListener listener) {
        mListener = listener;
    }

    @Override
    public void accept(int nCallType) {
        if (mSip != null) {
            // A device without a camera answers as audio whatever type the app asked for.
            if (!VideoCaptureDeviceInfoAndroid.bHaveCamera) {
                mSip.accept(RtcConst.CallType_Audio);
            } else {
                mSip.accept(nCallType);
            }
            // callBuildTime is the setup delay from bind to answer, cast to int; bound at 1000 ms
            // and accepted at 3500 ms gives 2500.
            this.beginTime = System.currentTimeMillis();
            RtcConst.callBuildTime = (int) (this.beginTime - this.bindTime);
            Utils.PrintLog(Log.WARN, "RtcCall", "void accept beginTime " + this.beginTime + ", callbuildtime=" + RtcConst.callBuildTime);
        }
    }

    /**
     * Forgets the listener and the call without hanging up, so later events are not forwarded and
     * the control methods do nothing.
     */
    @Override
    public void ignore() {
        mListener = null;
        mSip = null;
    }

    /**
     * Rejecting is handled exactly as hanging up.
     */
    @Override
    public void reject() {
        disconnect();
    }

    @Override
    public void disconnect() {
        // Only the first disconnect hangs up and stamps endTime, because mSip is cleared
        // afterwards; a repeated call goes straight to the observer and upload steps.
        if (mSip != null) {
            mSip.hangup();
            this.endTime = System.currentTimeMillis();
            Utils.PrintLog(Log.WARN, "RtcCall", "void disconnect() endTime" + this.endTime + " timedur:" + this.FormatTime(this.endTime - this.beginTime));

            mSip = null;
        }
        // Clearing the observer after notifying it keeps SipCall.onClose and onFail from notifying
        // it a second time.
        if (mEvt != null) {
            mEvt.onClose(this, 0);
            mEvt = null;
        }

        Utils.PrintLog(Log.WARN, "RtcCall", "disconnect");

        uploadLog();
    }

    /**
     * Splits a millisecond span by subtracting the larger units; 3,725,000 ms gives 0 days, 1
     * hour, 2 minutes, 5 seconds and the string "hh:1mm:2ss:5". Days are left out of the string,
     * and a span of exactly 0 returns null.
     */
    public String FormatTime(long time) {
        String hh = null;
        long day = time / (1000 * 60 * 60 * 24);
        long hour = (time / (60 * 60 * 1000) - day * 24);
        long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (time != 0) {
            System.out.println(day + "天" + hour + "小时" + min + "分" + s + "秒");
            hh = "hh:" + hour + "mm:" + min + "ss:" + s;
        }
        return hh;
    }

    @Override
    public void sendDigits(char digit) {
        if (mSip != null)
            mSip.sendDtmf(digit);
    }

    @Override
    public void buildVideo(Object remoteView) {
        if (mSip != null) {
            mSip.buildVideo(remoteView);
        }
    }

    /**
     * Returns null with no active call; otherwise the SipCall media JSON, which the observer may
     * change in place before it is turned into a string.
     */
    @Override
    public String info() {
        String ret = null;
        if (mSip != null) {
            JSONObject media = mSip.info();
            if (mEvt != null)
                mEvt.filterInfo(this, media);
            ret = media.toString();
        }
        return ret;
    }

    @Override
    public void setMuted(Boolean muted) {
        // The native mute flag is 1 to mute and 0 to unmute.
        if (mSip != null)
            mSip.muteMic(muted ? 1 : 0);
    }

    // extensions
    public void setObserver(CallObserver e) {
        mEvt = e;
    }

    public CallObserver getObserver() {
        return mEvt;
    }

    @Override
    public Object createVideoView(boolean bLocalView, Context ctx, boolean bGLStyle) {
        // The shared GL flag is switched off when the app asks for non-GL views or the device
        // model matches; this method never sets it back to true, so later remote views also skip
        // GL.
        if( ( Build.MODEL != null && Build.MODEL.equals("HTC 802d") ) || !bGLStyle )
            RtcConst.isGLRender = false;
        // The local view ignores the GL flag; only the remote view receives it.
        return bLocalView ?
                RtcMediaJava.CreateLocalVideo(ctx) :
                RtcMediaJava.CreateRemoteVideo(ctx, RtcConst.isGLRender);
    }

    @Override
    public Object createVideoPreviewView(Context ctx) {
        return null;
    }

    /**
     * Returns 0 only when there is a call, the device has a camera, the folder could be created
     * and the file exists right after the snapshot request; every other case gives -1.
     */
    @Override
    public int takeRemotePicture(String pic) {

        if (mSip != null) {
            if (VideoCaptureDeviceInfoAndroid.bHaveCamera && RtcConst.createFolder(pic)) {
                mSip.takeRemotePicture(pic);
                if (RtcConst.IsFileExit(pic)) {
                    Utils.PrintLog(1, "RtcCall", "takeRemotePicture success:" + pic);
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Passes the send volume to the native call and returns its result, or -1 with no call.
     */
    @Override
    public int fillSend(int sendVolume) {

        if (mSip!=null) {
            return mSip.fillSend(sendVolume);
        }

        return -1;
    }

    /**
     * -1 when there is no call or no camera; otherwise the native result.
     */
    @Override
    public int setCameraAngle(int angle) {
        if (mSip != null) {
            if (VideoCaptureDeviceInfoAndroid.bHaveCamera) {
                return mSip.setCameraAngle(angle);
            }
        }
        return -1;
    }

    /**
     * Silently does nothing when there is no call or no camera.
     */
    @Override
    public void setCamera(int nCamId) {
        if (mSip != null) {
            if (VideoCaptureDeviceInfoAndroid.bHaveCamera) {
                mSip.selectCamera(nCamId);
            }
        }
    }

    /**
     * Forwards the three selection ids only when a call is bound and a camera exists.
     */
    @Override
    public void ctbriVideoProcessing(int selId, int selFilterId, int selSpecialeffectId) {
        if (mSip != null) {
            if (VideoCaptureDeviceInfoAndroid.bHaveCamera)
                mSip.ctbriVideoProcessing(selId, selFilterId, selSpecialeffectId);
        }
    }

    /**
     * Resets the shared camera through RtcMediaJava, but only during a call on a device with a
     * camera.
     */
    @Override
    public void resetVideoViews() {
        if (mSip != null) {
            if (VideoCaptureDeviceInfoAndroid.bHaveCamera)
                RtcMediaJava.resetCamera();
        }
    }

    /**
     * Returns 0 only when the target file exists right after the start request; -1 with no call,
     * when the folder cannot be created, or when the file is absent.
     */
    @Override
    public int callRecordStart(String file) {
        if (mSip != null) {
            if (RtcConst.createFolder(file)) {
                mSip.callRecordStart(file);
                if (RtcConst.IsFileExit(file)) {
                    Utils.PrintLog(1, "RtcCall", "callRecord success:" + file);
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * -1 with no call, otherwise the native stop result.
     */
    @Override
    public int callRecordStop() {
        return mSip == null ? -1 : mSip.callRecordStop();
    }

    @Override
    public long getCallDuration() {

        // Stays 0 until the call ends, and for a call never answered; endTime is set only in
        // disconnect, onClose or onFail.
        long duration = this.beginTime == 0 ? 0 : this.endTime - this.beginTime;

        // While the call is still running endTime is 0, so the difference is negative and is
        // clamped to 0.
        return duration < 0 ? 0 : duration;
    }

    /**
     * Static and shared by every call: it turns the RtcConst sums into averages in place, logs
     * them with the device, ICE and account details, then uploads and clears them on a new thread.
     */
    public static void uploadLog() {

        // Divides by the samples taken (cnt, at most samplingCounter); e.g. 3 rtt samples summing
        // 300 give 100. Without samples the sums stay 0.
        int samples = RtcConst.cnt > 0 ? RtcConst.cnt : 1;
        RtcConst.avgRecvFramerate /= samples;
        RtcConst.avgRecvBitrate /= samples;
        RtcConst.avgSendFramerate /= samples;
        RtcConst.avgSendBitrate /= samples;
        RtcConst.avgPlr /= samples;
        RtcConst.avgRtt /= samples;

        Utils.PrintLog(Log.WARN, "RtcCall", "DeviceInfo: " + RtcConst.deviceInfo);
        Utils.PrintLog(Log.WARN, "RtcCall", "videoInfo: errorCode: " + RtcConst.errorCode + ", ice local candidate type: " + RtcConst.ice_lct +
                ", ice local ip: " + RtcConst.ice_lip + ", ice remote candidate type: " + RtcConst.ice_rct + ", ice remote ip: " + RtcConst.ice_rip +
                ", call ID: " + RtcConst.callID + ", isCaller: " + RtcConst.isCaller +
                ", local acc uri: " + RtcConst.local_acc_uri + ", remote acc uri: " + RtcConst.remote_acc_uri + ", callType: " + RtcConst.callType +
                ", callBuildTime: " + RtcConst.callBuildTime + ", networkType: " + RtcConst.networkType + ", networkStatus: " + RtcConst.networkStatus +
                ", isGroup: " + RtcConst.isGroup);
        Utils.PrintLog(Log.WARN, "RtcCall", "videoInfo: avgRF=" + RtcConst.avgRecvFramerate + ", avgRB=" + RtcConst.avgRecvBitrate + ", avgSF=" + RtcConst.avgSendFramerate + ", avgSB=" + RtcConst.avgSendBitrate + ", avgplr=" + RtcConst.avgPlr + ", avgrtt=" + RtcConst.avgRtt + ", cnt=" + RtcConst.cnt);

        // The network request runs on its own thread so the caller does not wait for it; any
        // failure is only logged.
        new Thread() {
            public void run() {
                super.run();

                try {
                    Utils.PrintLog(Log.WARN, "RtcCall", "Prepare to upload Log to server");

                    // accumulate on a fresh object just sets each key; with org.json a null value
                    // such as an unset callID adds no key.
                    JSONObject param = new JSONObject();
                    param.accumulate("deviceInfo", RtcConst.deviceInfo);
                    param.accumulate("local_acc_uri", RtcConst.local_acc_uri);
                    param.accumulate("remote_acc_uri", RtcConst.remote_acc_uri);
                    param.accumulate("isCaller", RtcConst.isCaller);
                    param.accumulate("ice_lct", RtcConst.ice_lct);
                    param.accumulate("ice_lip", RtcConst.ice_lip);
                    param.accumulate("ice_rct", RtcConst.ice_rct);
                    param.accumulate("ice_rip", RtcConst.ice_rip);
                    param.accumulate("callID", RtcConst.callID);
                    param.accumulate("errorCode", RtcConst.errorCode);
                    param.accumulate("callType", RtcConst.callType);
                    param.accumulate("callBuildTime", RtcConst.callBuildTime);
                    param.accumulate("networkType", RtcConst.networkType);
                    param.accumulate("networkStatus", RtcConst.networkStatus);
                    param.accumulate("isGroup", RtcConst.isGroup);

                    param.accumulate("avgRecvFramerate", RtcConst.avgRecvFramerate);
                    param.accumulate("avgSendFramerate", RtcConst.avgSendFramerate);
                    param.accumulate("avgRecvBitrate", RtcConst.avgRecvBitrate);
                    param.accumulate("avgSendBitrate", RtcConst.avgSendBitrate);
                    param.accumulate("avgRtt", RtcConst.avgRtt);
                    param.accumulate("avgPlr", RtcConst.avgPlr);

                    // The shared statistics are reset only after every value has been copied into
                    // param, so the next call starts from zero without changing this report.
                    parameterInitiate();

                    String jsonStr = param.toString();

                    Utils.PrintLog(Log.WARN, "RtcCall", "uploadLog:2: EntitySize=" + jsonStr.length());

                    // The report is posted as a UTF-8 JSON body to the log service on the host
                    // held in RtcConst.SvrAddr_uploadpar.
                    String url = "http://" + RtcConst.SvrAddr_uploadpar + "/logservice/log/upload";
                    Utils.PrintLog(Log.WARN, "RtcCall", "uploadLogSvr :" + url);

                    HttpPost request = new HttpPost(url);
                    request.setHeader("Content-Type", "application/json");
                    // Read and connect each time out after 10,000 ms; a timeout shows up as an
                    // exception caught below.
                    org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
                    //读取超时 
                    httpClient.getParams().setParameter("http.socket.timeout", 10000);
                    //连接超时 
                    httpClient.getParams().setParameter("http.connection.timeout", 10000);

                    request.setEntity(new StringEntity(jsonStr, "UTF-8"));
                    HttpResponse response = httpClient.execute(request);// 发出HTTP request
                    int httpCode = response.getStatusLine().getStatusCode();
                    Utils.PrintLog(Log.WARN, "RtcCall", "ResponseCode:" + httpCode);
                    // Only a 200 response has its body read and logged; other codes stop after the
                    // status log.
                    if (httpCode == 200) {
                        HttpEntity resEntity = response.getEntity();
                        String arg = resEntity != null ? EntityUtils.toString(resEntity, "utf-8") : "";
                        Utils.PrintLog(1, "RtcCall", arg);
                    }
                } catch (Exception e) {
                    // JSON, network and I/O failures all end here; the report is dropped with no
                    // retry.
                    Utils.PrintLog(Log.WARN, "RtcCall", "uploadLog fail:" + e.toString());
                }

            }
        }.start();
    }

    /**
     * Clears the per-call statistics and identifiers in RtcConst; isGroup returns to -1 rather
     * than 0, and networkType and networkStatus are left unchanged.
     */
    public static void parameterInitiate() {
        RtcConst.avgRecvFramerate = 0;
        RtcConst.avgSendFramerate = 0;
        RtcConst.avgRecvBitrate = 0;
        RtcConst.avgSendBitrate = 0;
        RtcConst.avgRtt = 0;
        RtcConst.avgPlr = 0;
        RtcConst.cnt = 0;
        RtcConst.errorCode = 0;
        RtcConst.deviceInfo = null;
        RtcConst.local_acc_uri = null;
        RtcConst.remote_acc_uri = null;
        RtcConst.callID = null;
        RtcConst.ice_lct = null;
        RtcConst.ice_lip = null;
        RtcConst.ice_rct = null;
        RtcConst.ice_rip = null;
        RtcConst.isCaller = 0;
        RtcConst.callType = 0;
        RtcConst.callBuildTime = 0;
        RtcConst.isGroup = -1;
    }

    /**
     * Inner class so the native event callbacks can reach the outer call's listener, observer and
     * timestamps; most overrides do their own work and then return the superclass result.
     */
    class SipCall extends Call {
        public SipCall(int incomingId) {
            super(incomingId);
        }

        public SipCall(int outgoingId, String called, String caller, int callType) {
            super(outgoingId, called, caller, callType);
        }

        /**
         * A ringing event is reported to the app as connecting.
         */
        public int onRing() {
            if (mListener != null)
                mListener.onConnecting();
            return super.onRing();
        }

        /**
         * beginTime and callBuildTime are set only when a listener is attached, so without one
         * getCallDuration stays 0.
         */
        public int onAccept() {
            if (mListener != null) {
                mListener.onConnected();

                RtcCall.this.beginTime = System.currentTimeMillis();
                RtcConst.callBuildTime = (int) (RtcCall.this.beginTime - RtcCall.this.bindTime);
                Utils.PrintLog(Log.WARN, "RtcCall", "void onAccept beginTime " + RtcCall.this.beginTime + ", callbuildtime=" + RtcConst.callBuildTime);
            }
            return super.onAccept();
        }

        /**
         * Clears mSip first so disconnect and the control methods no longer act on the ended call,
         * then stamps endTime, tells the listener with code 200, notifies the observer once and
         * uploads the report.
         */
        public int onClose() {
            RtcCall.this.mSip = null;

            RtcCall.this.endTime = System.currentTimeMillis();
            Utils.PrintLog(Log.WARN, "RtcCall", "void disconnect() endTime" + RtcCall.this.endTime + " timedur:" + RtcCall.this.FormatTime(RtcCall.this.endTime - RtcCall.this.beginTime));

            if (mListener != null) {
                mListener.onDisconnected(200);
            }
            if (mEvt != null) {
                mEvt.onClose(RtcCall.this, 0);
                mEvt = null;
            }

            uploadLog();

            return super.onClose();
        }

        /**
         * Status 1008 carries JSON info whose reason text holds the real cause after "cause="; a
         * reason ending in "cause=486" turns the status into 486, and a cause of 891 becomes 891.
         */
        public int onFail(int nStatus, String info) {
            if (nStatus == 1008) {
                try {
                    JSONObject obj = new JSONObject(info);
                    if (obj.has("reason")) {
                        String reason = obj.getString("reason");
                        // If "cause=" is absent, indexOf gives -1 and the substring starts at
                        // index 5 of reason; a code that is not a number, or a reason too short for that,
                        // leaves the status 1008.
                        String errorcode = reason.substring(reason.indexOf("cause=") + 6, reason.length());
                        if (errorcode != null && errorcode.equals("200") || errorcode.equals("891")) {
                            nStatus = 891;
                        } else {
                            nStatus = Integer.parseInt(errorcode);
                        }
                    }
                } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                Utils.PrintLog(Log.WARN, "RtcCall", "void onFail() nStatus" + nStatus + "   info:" + info);
            }

            // The final status is stored for the uploaded report even when the call was already
            // cleared.
            RtcConst.errorCode = nStatus;

            // Cleanup runs only while the call is still bound, so a failure after close,
            // disconnect or ignore notifies nobody and uploads nothing.
            if (mSip != null) {
                mSip = null;
                if (mListener != null) {
                    mListener.onDisconnected(nStatus);
                    // Status 500 also calls switchKa on the client's shared account object, but
                    // only when a listener is attached.
                    if (nStatus == 500) {
                        RtcClientImpl.acc.switchKa();
                    }
                }
                if (mEvt != null) {
                    mEvt.onClose(RtcCall.this, 0);
                    mEvt = null;
                }

                // Unlike onClose, endTime is stamped here after the listener and observer have
                // been told.
                RtcCall.this.endTime = System.currentTimeMillis();
                Utils.PrintLog(Log.WARN, "RtcCall", "void disconnect() endTime" + RtcCall.this.endTime + " timedur:" + RtcCall.this.FormatTime(RtcCall.this.endTime - RtcCall.this.beginTime));

                uploadLog();
            }

            return super.onFail(nStatus, info);
        }

        /**
         * Forwards the video event to the listener, if any, before the superclass handles it.
         */
        public int onVideo() {
            if (mListener != null)
                mListener.onVideo();
            return super.onVideo();
        }

        /**
         * Without a listener nothing is parsed, sampled or recorded; with one, the raw info is
         * forwarded first. Returns -1 for empty info and 1 otherwise, not the superclass result.
         */
        public int onNetStatus(int nStatus, String info) {
            if (mListener != null) {
                mListener.onNetStatus(nStatus, info);

                Utils.PrintLog(Log.WARN, "RtcCall", "in onNetStatus");
                if (info == null || TextUtils.isEmpty(info)) {
                    return -1;
                }

                try {
                    JSONObject media = new JSONObject(info);
                    if (media != null && media.has("msg")) {
                        // lastLogTime starts at 0, so the first message with "msg" is sampled as
                        // long as the counter limit has not been reached.
                        RtcCall.this.curLogTime = System.currentTimeMillis();
                        // accumulate quality samples, at most one per sampling interval
                        if (RtcCall.this.curLogTime - RtcCall.this.lastLogTime >= RtcConst.samplingInterval
                                && RtcConst.cnt < RtcConst.samplingCounter) {
                            RtcCall.this.lastLogTime = RtcCall.this.curLogTime;
                            RtcConst.avgRtt += media.getInt("rtt");
                            // plr is divided by 100 before it is summed, so 250 adds 2.5; the
                            // other five values are added as they arrive.
                            RtcConst.avgPlr += media.getInt("plr") / 100.0F;
                            RtcConst.avgRecvBitrate += media.getInt("rb");
                            RtcConst.avgRecvFramerate += media.getInt("rf");
                            RtcConst.avgSendBitrate += media.getInt("sb");
                            RtcConst.avgSendFramerate += media.getInt("sf");
                            RtcConst.cnt++;
                        }

                        // Only messages with a callid also carry the ICE and account details; a
                        // missing key makes getInt or getString throw, and the catch below logs it
                        // after the earlier fields are already written.
                        if (media.has("callid")) {
                            RtcConst.isCaller = media.getInt("isclr");
                            RtcConst.ice_lct = media.getString("lct");
                            RtcConst.ice_lip = media.getString("lip");
                            RtcConst.ice_rct = media.getString("rct");
                            RtcConst.ice_rip = media.getString("rip");
                            RtcConst.callID = media.getString("callid");
                            RtcConst.local_acc_uri = media.getString("lauri");
                            RtcConst.remote_acc_uri = media.getString("rauri");
                        }
                    }

                } catch (JSONException e) {
                    Utils.PrintLog(Log.WARN, "RtcCall", "in onNetStatus info 4");
                    e.printStackTrace();
                }
            }
            // Any non-empty info returns 1, whether or not it parsed.
            return 1;
        }
    }
}
