// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nimlib.local.LocalClient;

import java.io.File;
import java.util.UUID;

/** Records AMR voice through MediaRecorder into {@code <sdkStorageRootPath>/audio}; callbacks on the main looper. */
public class AudioRecorder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final RecordType recordType;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private final Runnable maxTimer;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxSeconds = maxDuration;
        this.callback = callback;
        maxTimer = new Runnable() {
            @Override
            public void run() {
                if (isRecording()) {
                    callback.onRecordReachedMaxTime(maxSeconds);
                }
            }
        };
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void startRecord() {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordReady();
            }
        });
        File dir = new File(LocalClient.storage("audio"));
        file = new File(dir, UUID.randomUUID().toString().replace("-", "") + recordType.getFileSuffix());
        recorder = new MediaRecorder(context);
        try {
            dir.mkdirs();
            file.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            file.delete();
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordFail();
                }
            });
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        final File f = file;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordStart(f, recordType);
            }
        });
        main.postDelayed(maxTimer, maxSeconds * 1000L);
    }

    /** Stops; cancel deletes the file, else the recording is reported with its length. */
    public void completeRecord(boolean cancel) {
        if (isRecording()) {
            end(!cancel, SystemClock.elapsedRealtime() - startTime);
        }
    }

    /** Ends a recording that reached its limit of {@code duration} seconds. */
    public void handleEndRecord(boolean isSuccess, int duration) {
        if (isRecording()) {
            end(isSuccess, duration * 1000L);
        }
    }

    public void destroyAudioRecorder() {
        release();
    }

    private void end(boolean keep, long length) {
        boolean stopped = release();
        final File f = file;
        if (keep && stopped) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordSuccess(f, length, recordType);
                }
            });
        } else {
            f.delete();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (keep) {
                        callback.onRecordFail();
                    } else {
                        callback.onRecordCancel();
                    }
                }
            });
        }
    }

    private boolean release() {
        main.removeCallbacks(maxTimer);
        if (recorder == null) {
            return false;
        }
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped;
    }
}
