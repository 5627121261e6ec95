// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/** Plays a voice file through MediaPlayer; listener calls on the main looper. */
public class AudioPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String path;
    private final OnPlayListener listener;
    private MediaPlayer player;

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start(int audioStreamType) {
        stopPlayer();
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(audioStreamType);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayer();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompletion();
                        }
                    });
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPlayer();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError("MediaPlayer error " + what + "/" + extra);
                        }
                    });
                    return true;
                }
            });
            player.prepare();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepared();
                }
            });
            // No progress reports follow: onPlaying is never called here, while the SDK's player
            // reports the playback position through it at intervals.
            player.start();
        } catch (Exception e) {
            stopPlayer();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(String.valueOf(e.getMessage()));
                }
            });
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            stopPlayer();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterrupt();
                }
            });
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
