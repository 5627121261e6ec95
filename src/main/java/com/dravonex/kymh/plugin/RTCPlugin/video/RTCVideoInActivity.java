/*
 * Shows an incoming video call screen that can appear over the lock screen. It reads the caller
 * id, a gender code and an optional photo URL from the launching intent, then shows the id and an
 * avatar over a blurred background. Accepting stops the ringing and, through uiHandler message 1,
 * swaps the pre-accept views for the video frame and adds local and remote video views taken from
 * the shared RtcCallManager connection. Refusing or hanging up disconnects that connection, and
 * the screen closes when onDisconnected arrives. stopRinging puts back the music volume and audio
 * mode that were saved in onCreate.
 */
package com.dravonex.kymh.plugin.RTCPlugin.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonex.kymh.R;
import com.dravonex.kymh.plugin.RTCPlugin.util.XCRoundImageView;

import java.io.IOException;
import java.net.URL;

import org.webrtc.videoengine.CameraTextureView;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.Connection;

import unnamed.BitmapBlur;
import unnamed.BitmapConverter;
import unnamed.RtcCallManager;

/**
 * Registers itself as the listener of the RtcCallManager singleton, so connection events arrive
 * through onConnected, onAccepted, onFailed and onDisconnected.
 */
public class RTCVideoInActivity extends Activity implements RtcCallManager.CallListener {

    public static final String TAG = "InActivity";

    /**
     * Static, so every instance shares it and each onCreate overwrites it; uiHandler message 0
     * draws into whichever view was stored last.
     */
    private static XCRoundImageView avatarView;
    private TextView userNameView, statusText;

    private AudioManager audioManager;
    private MediaPlayer ringtone;
    private Vibrator vibrator;

    private PowerManager.WakeLock wakeLock;

    private CameraTextureView localView = null;
    private SurfaceView remoteView = null;
    private RelativeLayout remoteVideoLayout;
    private RelativeLayout localVideoLayout;

    private String sessionId;
    private String callerName;
    private String callerRole;
    private String callerId;


    private String genderCode;
    private String photoUrl;
    public Boolean isActive = false;

    /**
     * Counts finished plays when the completion listener is used; startRinging resets it to 0, and
     * handler message 0 finishes the activity once it is 1 or less.
     */
    private int playCount;

    /**
     * Keeps onDestroy from unregistering the two receivers twice.
     */
    private boolean receiverUnregistered = false;
    /**
     * Starts false, and setCameraFacing maps false to camera 1 and true to camera 0.
     */
    private boolean frontCamera = false;

    /**
     * Both are captured in onCreate before any ringing changes them, so stopRinging can restore
     * them.
     */
    private int savedAudioMode;
    private int savedVolume;

    /**
     * endCall stops these timers only when they are set.
     */
    private Chronometer timer, elapsedTimer, durationTimer;

    private ImageView acceptButton, refuseButton, stopButton;
    private LinearLayout beforeAcceptLayout, bottomLayout, bgLayout, switchCameraLayout, bgAlphaLayout;
    private FrameLayout videoInFrame;
    public Bitmap backgroundBitmap;

    /**
     * Read from intent extra "t", falling back to RtcConst.CallType_A_V when the extra is absent.
     */
    private int callType;
    /**
     * Semicolon-separated "id;gender[;photoUrl]"; onCreate needs at least two fields and a
     * non-null string, or the split or indexing throws.
     */
    private String callInfo;

    private static boolean isDefaultAvatar;
    private static int defaultAvatarRes;

    // Blur radius of the background image
    float bgBlurRadius = 60.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Show over the lock screen, wake the screen and keep it on
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        callerRole = "caller";
        setContentView(R.layout.video_in_ty);

        // Paired with the guarded unregister in onDestroy; both receivers must be registered
        // before that guard runs.
        this.registerReceiver(this.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);

        // Saved here, before startRinging raises the music stream to 70 percent and switches to
        // ringtone mode.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        savedAudioMode = audioManager.getMode();

        uiHandler.post(new Runnable() {
            public void run() {
            }
        });

        callType = getIntent().getIntExtra("t", RtcConst.CallType_A_V);

        callInfo = getIntent().getStringExtra("callInfo");
        // For example, "1001;0" gives callerId "1001", genderCode "0" and leaves photoUrl null,
        // which then selects a default avatar.
        String[] callInfoFields = callInfo.split(";");
        callerId = callInfoFields[0];
        genderCode = callInfoFields[1];

        if (callInfoFields.length >= 3)
            photoUrl = callInfoFields[2];

        Log.v(TAG, "接听方监听，开始这事相应的布局。");
        
        isDefaultAvatar = false;
        // A missing or empty photo URL picks a default image: gender "0" gets the man drawable,
        // and any other code, including an empty one, gets the girl drawable.
        if (photoUrl == null || "".equals(photoUrl)) {
            isDefaultAvatar = true;
            if ("0".equals(genderCode)) defaultAvatarRes = R.drawable.ty_doctordefault_man;
            else defaultAvatarRes = R.drawable.ty_doctordefault_girl;
        }

        userNameView = (TextView) findViewById(R.id.user);
        // The name view shows the raw id field, not a separate display name.
        userNameView.setText(callInfoFields[0]);

        avatarView = (XCRoundImageView) findViewById(R.id.avator_XCRound);
        // The worker thread only posts message 0, so the avatar image is set by uiHandler on the
        // main thread.
        if (isDefaultAvatar) {
            try {
                new Thread() {
                    public void run() {
                        uiHandler.sendEmptyMessage(0);
                    }
                }.start();
            } catch (Exception e) {
                Log.v(TAG, "XCRoundImageView:out:" + e);
            }
        } else {
            // A malformed photoUrl makes the URL constructor throw, and the catch below logs it.
            try {
                URL url = new URL(photoUrl);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            } catch (Exception e) {
                Log.v(TAG, "XCRoundImageView:in:" + e);
            }
        }
        // 模糊背景图片
        Bitmap bitmap = BitmapConverter.getInstance().toBitmap(findViewById(R.id.bg_linearLayout).getBackground());
        Bitmap blurredBitmap = BitmapBlur.blur(getBaseContext(), bitmap, (int) bgBlurRadius);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(blurredBitmap);
        findViewById(R.id.bg_linearLayout).setBackground(bitmapDrawable);


        // From here on, connection events are delivered to this activity.
        RtcCallManager.getInstance().setCallListener(this);
        // Listens for the app-specific "com.dravonex.kymh.incall" broadcast; the receiver is
        // removed in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.dravonex.kymh.incall");
        registerReceiver(incallReceiver, intentFilter);

        acceptButton = (ImageView) findViewById(R.id.accept_imageView);
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ringing stops first, which also restores the saved volume and mode, before
                // message 1 builds the call views.
                stopRinging();

                uiHandler.sendEmptyMessage(1);
            }
        });

        refuseButton = (ImageView) findViewById(R.id.refuse_imageView);
        refuseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing only disconnects; the screen closes later, when onDisconnected posts
                // finish. A null connection would throw here.
                RtcCallManager.getInstance().getConnection().disconnect();
            }
        });

        stopButton = (ImageView) findViewById(R.id.instop_imageView);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hangs up after accepting, by the same disconnect path as refusing.
                RtcCallManager.getInstance().getConnection().disconnect();
            }
        });

        switchCameraLayout = (LinearLayout) findViewById(R.id.switch_imageView);
        switchCameraLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current frontCamera value picks the camera and is then flipped, so the first
                // tap passes false and selects camera 1.
                setCameraFacing(frontCamera);
                frontCamera = !frontCamera;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If video devices are still available, hook them up
        Connection conn = RtcCallManager.getInstance().getConnection();
        if (conn != null) {
            conn.resetVideoViews();
        }
    }

    /**
     * Needs showCallViews to have run first, because it assigns localVideoLayout and
     * remoteVideoLayout; uiHandler message 1 keeps that order.
     */
    private void createVideoViews() {
        if (RtcCallManager.getInstance().getConnection() != null) {
            Connection conn = RtcCallManager.getInstance().getConnection();
            // Local video
            localView = (CameraTextureView) conn.createVideoView(true, this, true);
            localView.setVisibility(View.INVISIBLE);
            localVideoLayout.addView(localView);
            localView.setZOrderMediaOverlay(true);
            // Remote video
            remoteView = (SurfaceView) conn.createVideoView(false, this, true);
            remoteView.setVisibility(View.INVISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            FrameLayout.LayoutParams remoteLayoutParams = (FrameLayout.LayoutParams) remoteVideoLayout.getLayoutParams();
            // The remote area is made 4:3 portrait from the screen width; a 1080-pixel-wide screen
            // gives a height of 1080*4/3 = 1440.
            remoteLayoutParams.height = width * 4 / 3;
            remoteVideoLayout.setLayoutParams(remoteLayoutParams);
            remoteVideoLayout.addView(remoteView);
        }
    }

    private void setCameraFacing(boolean front) {
        if (RtcCallManager.getInstance().getConnection() != null) {
            // Without a connection the tap does nothing, but the caller still flips frontCamera.
            RtcCallManager.getInstance().getConnection().setCamera(front ? 0 : 1);
        }
    }

    /**
     * Hides the ringing layout and both background layers, shows the video frame and bottom bar,
     * and looks up the two video containers used by createVideoViews.
     */
    private void showCallViews() {
        beforeAcceptLayout = (LinearLayout) findViewById(R.id.beforeAccept_linearLayout);
        beforeAcceptLayout.setVisibility(View.GONE);
        videoInFrame = (FrameLayout) findViewById(R.id.videoin_frameLayout);
        videoInFrame.setVisibility(View.VISIBLE);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linearLayout);
        bottomLayout.setVisibility(View.VISIBLE);
        bgLayout = (LinearLayout) findViewById(R.id.bg_linearLayout);
        bgLayout.setVisibility(View.GONE);
        bgAlphaLayout = (LinearLayout) findViewById(R.id.bg_alpha_linearLayout);
        bgAlphaLayout.setVisibility(View.GONE);
        remoteVideoLayout = (RelativeLayout) findViewById(R.id.remotevideo_view);
        localVideoLayout = (RelativeLayout) findViewById(R.id.localvideo_view);
    }

    /**
     * Only localView is checked because createVideoViews sets both views in the same branch; both
     * stay hidden until this runs.
     */
    public void setVideoVisibility(int visibility) {
        if (localView != null) {
            localView.setVisibility(visibility);
            remoteView.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before unregistering, so a repeated onDestroy skips the calls that would throw for
        // an unregistered receiver.
        if (!receiverUnregistered) {
            receiverUnregistered = true;

            unregisterReceiver(headsetReceiver);
            unregisterReceiver(incallReceiver);
        }
        // A screen closed while still ringing lets go of the ring and gives back the volume and mode.
        stopRinging();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the device-specific stream from getStreamTypeForDevice by one step
        // and show the system volume UI.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamType = getStreamTypeForDevice();
        Log.e(audioLogTag, "Current audio mode sssss : " + streamType);
        int current = am.getStreamVolume(streamType);
        // Volume up and down are consumed after adjusting the stream, so the system does not
        // move it again; back is consumed outright.
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                am.setStreamVolume(streamType, current+1, AudioManager.FLAG_SHOW_UI);
                Log.e(audioLogTag, "Current audio volume up sssss");
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                am.setStreamVolume(streamType, current-1, AudioManager.FLAG_SHOW_UI);
                Log.e(audioLogTag, "Current audio volume up sssss");
                return true;
            }
            // Back is swallowed, so this screen cannot be left with the back key.
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private String audioLogTag = "CallingInActivity";

    /**
     * Uses the voice-call stream except on a fixed list of brand and device pairs, which use the
     * music stream; the model checks use contains, so any model name holding the given text
     * matches.
     */
    int getStreamTypeForDevice() {
        int streamType = AudioManager.STREAM_VOICE_CALL;

        if (((Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a")) ||
                (Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwC8813Q")) ||
                (Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwc8813")) ||
                (Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 3")) ||
                (Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 2")) ||
                (Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("klte")) ||
                (Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("klteduosctc")) ||
                (Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("hllte")) ||
                (Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("trltechn")) ||
                (Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwB199")) ||
                (Build.BRAND.equalsIgnoreCase("TCL") && Build.DEVICE.equalsIgnoreCase("Diablo_LTE")) ||
                (Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 4")))
                ) {
            streamType = AudioManager.STREAM_MUSIC;
        }
        return streamType;
    }


    /**
     * Created with no looper argument on the main thread as the activity is constructed, so its
     * messages run on the main thread. Message 0 sets the default avatar, and message 1 opens the
     * call views.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    avatarView.setImageResource(defaultAvatarRes);
                    break;
                case 1:
                    showCallViews();
                    createVideoViews();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles completion-listener ticks: with playCount at 0 or 1 it finishes the activity, and
     * higher values are only decremented.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (playCount <= 1) {
                        finish();
                    } else {
                        playCount--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConnected() {
        // Posted to uiHandler so the player and audio manager are touched on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRinging();
            }
        });
    }

    @Override
    public void onAccepted() {
        // Unlike the other callbacks, this stops ringing directly on whatever thread calls it.
        stopRinging();
    }

    @Override
    public void onFailed(int type) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRinging();
            }
        });
    }

    @Override
    public void onDisconnected() {
        // Closing the activity leads to onDestroy, which unregisters the receivers and restores
        // the audio state.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Passes merge as true, so vibrate mode is honoured, and loop as the completion-listener
     * switch.
     */
    private void playRing(int resId, boolean loop) {
        startRinging(resId, true, loop);
    }

    /**
     * Stops any earlier ring first. In silent mode it plays nothing. With merge set and vibrate
     * mode on, it only vibrates: the pattern {0,1000,1000} repeating from index 1 gives 1 s on and
     * 1 s off. Otherwise it plays resId with the music stream at 70 percent of its maximum; for a
     * maximum of 15 that is (int) 10.5 = 10.
     */
    private void startRinging(int resId, boolean merge, boolean isDebugScene) {
        stopRinging();
        this.playCount = 0;
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (merge) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{0, 1000, 1000}, 1);
                return;
            }
        }
        // MediaPlayer.create returns null when the resource cannot be played, and then nothing is
        // played and the audio state is left unchanged.
        ringtone = MediaPlayer.create(this, resId);
        if (ringtone != null) {
            if (audioManager != null) {
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7),
                        0);
                audioManager.setMode(AudioManager.MODE_RINGTONE);
            }
            // With isDebugScene set, each completion waits 2.5 s, increments playCount, signals
            // handler and re-prepares the player; without it the player simply loops.
            if (isDebugScene) {
                ringtone.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            Thread.sleep(2500);
                            playCount++;
                            handler.sendEmptyMessage(0);
                            mp.stop();
                            mp.prepare();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else
                ringtone.setLooping(true);
            // create returns a prepared player; stopping it and calling prepare again leaves it in
            // a state where start is allowed.
            try {
                if (ringtone != null) {
                    ringtone.stop();
                }
                ringtone.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            ringtone.start();
        }
    }

    // Stop ringtone
    private void stopRinging() {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            audioManager.setMode(savedAudioMode);
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone.release();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    // Releases the wake lock, stops timers and ringing, and closes the screen
    public void endCall() {

        // release wake lock
        if (wakeLock != null && wakeLock.isHeld()) {
            // The isHeld check avoids the exception release throws for a wake lock that is not
            // held.
            wakeLock.release();
        }

        if (elapsedTimer != null)
            elapsedTimer.stop();

        if (durationTimer != null)
            durationTimer.stop();

        stopRinging();
        finish();
    }

    private void enableSpeaker(boolean on) {
        // Routes speaker switching through the manager's device object using this activity's
        // AudioManager.
        RtcCallManager.getInstance().getDevice().enableSpeaker(audioManager, on);
    }

    /**
     * On each headset-plug broadcast, it turns on the speaker when Bluetooth A2DP audio is on;
     * otherwise it does nothing.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (audioManager.isBluetoothA2dpOn()) {
                enableSpeaker(true);
            }
        }
    };

    /**
     * Receives the in-call broadcast registered in onCreate, and its onReceive takes no action on
     * it.
     */
    BroadcastReceiver incallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    };
}
