/*
 * Records one audio clip at a time and turns the result into a reply on a Cordova callback.
 * startRecording stores the message and callback and starts the recorder, which then calls the
 * listener methods below. A clip longer than the minimum gets its file path and duration added to
 * the message and is sent as an audio message. Short, cancelled and timed-out recordings report a
 * status, and a failure reports an error. release frees the recorder when it is no longer needed.
 */
package unnamed;

import android.content.Context;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordService implements IAudioRecordCallback {

    private static String TAG = "nim-AudioRecordService";
    private AudioRecorder recorder = null;
    private CallbackContext callback = null;
    private Context context = null;
    /**
     * The constructor reads recordType and maxDurationSeconds once, so changing these fields later
     * does not reach the recorder.
     */
    private RecordType recordType = RecordType.AMR;
    private int maxDurationSeconds = 60;
    /**
     * Compared with audioLength using <=, so a recording of exactly 1000 still counts as too
     * short.
     */
    private int minDurationMs = 1000;
    private JSONObject pendingMessage = null;

    public AudioRecordService(Context context) {
        this.context = context;
        recorder = new AudioRecorder(context, recordType, maxDurationSeconds, this);
    }

    public void startRecording(JSONObject message, CallbackContext callback) {
        // A call made while already recording is ignored and keeps the first message and callback.
        if (!recorder.isRecording()) {
            pendingMessage = message;
            this.callback = callback;
            recorder.startRecord();
        }
    }

    public void stopRecording(boolean cancel) {
        recorder.completeRecord(cancel);
    }

    public void release() {
        if (recorder != null) {
            recorder.destroyAudioRecorder();
        }
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {

    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // 录音时间没有达到最小限制, 就不发送
        if (audioLength <= minDurationMs) {
            try {
                JSONObject recordStatus = new JSONObject();
                recordStatus.put("recordStatus", "recordBelowMinTime");
                callback.success(recordStatus);
            } catch (JSONException e) {
                LOG.e(TAG, "录音结束", e);
                BridgeUtils.sendError("AudioRecordService.onRecordSuccess", e.getMessage(), null);
            }
        } else {
            // With no pending message, a long enough recording sends nothing and the callback gets
            // no result.
            if (pendingMessage != null) {
                try {
                    pendingMessage.put("filePath", audioFile.getPath());
                    pendingMessage.put("duration", audioLength);
                    MessageService messageService = new MessageService();
                    messageService.sendMessage(pendingMessage, MsgTypeEnum.audio, callback);
                } catch (JSONException e) {
                    LOG.e(TAG, "录音结束发送消息", e);
                    BridgeUtils.sendError("AudioRecordService.onRecordSuccess", e.getMessage(), audioFile.getPath());
                }
            }
        }
    }

    @Override
    public void onRecordFail() {
        // The recorder passes no reason here, so the error text is empty.
        callback.error("");
    }

    @Override
    public void onRecordCancel() {
        try {
            JSONObject recordStatus = new JSONObject();
            recordStatus.put("recordStatus", "recordCancel");
            callback.success(recordStatus);
        } catch (JSONException e) {
            LOG.e(TAG, "取消录音", e);
            BridgeUtils.sendError("AudioRecordService.onRecordCancel", e.getMessage(), null);
        }
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        recorder.handleEndRecord(true, maxTime);
        try {
            JSONObject recordStatus = new JSONObject();
            recordStatus.put("recordStatus", "recordTimeout");
            PluginResult res = new PluginResult(PluginResult.Status.OK, recordStatus);
            // keepCallback leaves the same callback open, so it can still receive a later result
            // after this status.
            res.setKeepCallback(true);
            callback.sendPluginResult(res);
        } catch (JSONException e) {
            LOG.e(TAG, "到达指定的最长录音时间", e);
            BridgeUtils.sendError("AudioRecordService.onRecordReachedMaxTime", e.getMessage(), null);
        }
    }

}
