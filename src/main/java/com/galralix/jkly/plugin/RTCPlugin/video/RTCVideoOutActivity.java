/*
 * Drives the screen for an outgoing audio and video call in a Cordova plugin. Static setCallParams
 * stores the caller and callee details in static fields, and onCreate then reads them to place the
 * call through RtcHelper, queue the ringtone, hold a wake lock, load the avatar and blur the
 * background. Helper classes (handler, listeners, loaders, click listeners) reach this activity's
 * private state only through the static accessors that take the activity as an argument. The
 * connection listener's events lead to createVideoViews and showConnectedUi, and endCall releases
 * the wake lock, stops any chronometers, hangs up and finishes the screen.
 */
package com.galralix.jkly.plugin.RTCPlugin.video;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galralix.jkly.plugin.RTCPlugin.util.XCRoundImageView;

import java.io.IOException;
import java.net.URL;
import java.util.Timer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

import unnamed.RingtonePlayer;
import unnamed.RtcHelper;
import unnamed.StackBlur;
import unnamed.VideoOutHandler;
import unnamed.VideoOutCompletionListener;
import unnamed.VideoOutDelayCompletionListener;
import unnamed.VideoOutCallingTickListener;
import unnamed.VideoOutConnectedTickListener;
import unnamed.RtcConnectionListener;
import unnamed.ImageHandler;
import unnamed.RingtoneRunnable;
import unnamed.ResourceImageLoader;
import unnamed.UrlImageLoader;
import unnamed.CancelClickListener;
import unnamed.VideoOutHangupClickListener;
import unnamed.SpeakerClickListener;
import unnamed.HeadsetStateReceiver;

/**
 * RingtonePlayer calls onFinished when its ringing ends, and that hangs up the call.
 */
public class RTCVideoOutActivity extends Activity implements RingtonePlayer.RingtoneCallback {
	public final static String TAG = "RTCVideoOutActivity";
	/**
	 * Assigned only by getInstance; both setCallParams overloads dereference it, so getInstance
	 * must run before either of them.
	 */
	private static RTCVideoOutActivity instance;	
	private static CallbackContext callbackContext;	
	/**
	 * These are static so that values set by setCallParams before the activity exists are still
	 * there when onCreate runs. userId and the plain fields describe the callee; the host fields
	 * describe the caller and are passed to makeCall.
	 */
	private static String userId, nickName, avatarUrl, sex, extraId, hostNickName, hostAvatarUrl, hostSex;
	
	/**
	 * Set by setCallParams when avatarUrl is null or empty; it makes onCreate load a bundled
	 * drawable instead of fetching a URL.
	 */
	private static boolean useDefaultAvatar=false;	
	private static int defaultAvatarRes;
	private static final int NO_STATE = 0;
	/**
	 * Static so that the image loaders can reach it through getAvatarView after onCreate has bound
	 * it.
	 */
	private static XCRoundImageView avatarView;
	/**
	 * Used as the blur radius for the background in onCreate: 60 becomes the int 60.
	 */
	private static float avatarRadius=60;

	private Chronometer callTimer;
	private IntentFilter headsetFilter;

	private String mediaTag;
	private SurfaceView surfaceView;
	private int videoMode =1;

	private LinearLayout switchButton;

	private ImageView cancelButton;
	private ImageView completeButton;

	private FrameLayout videoFrame;
	private LinearLayout bottomLayout;
	private LinearLayout bgLayout;
	private LinearLayout bgAlphaLayout;

	private TextView userNameView;

	private String callerName;
	private String calleeName;
	private String callMode;

	private RelativeLayout localVideoContainer;
	private RelativeLayout remoteVideoContainer;


	private RelativeLayout callingLayout;


	private TextView hintView;

	private ImageView iconView;
	private TextView statusView;

	private LinearLayout answerLayout;

	private RelativeLayout hangupLayout;

	private PowerManager.WakeLock wakeLock;

	private TextView netStatusView;



	private long callStartTime;
	private RelativeLayout timerContainer;
	private RelativeLayout connectedLayout;

	private Chronometer callingChronometer;

	private Chronometer connectedChronometer;

	private RelativeLayout muteLayout;
	private RelativeLayout speakerLayout;
	private RelativeLayout cameraLayout;
	private RelativeLayout switchCameraLayout;
	private RelativeLayout endCallLayout;


	private TextView muteLabel;
	private TextView speakerLabel;
	private TextView cameraLabel;
	private boolean isConnected;
	private String pendingAvatar;

	private int ringCount;

	private MediaPlayer ringPlayer;

	private Vibrator vibrator;

	private AudioManager audioManager;
	private int savedVolume;
	private int savedAudioMode;
	private int savedRingerMode;

	private boolean keepScreenOn;

	private Timer ringTimer;
	private SurfaceView localVideoView = null;
	private SurfaceView remoteVideoView = null;
	private boolean muted = false;
	/**
	 * onDestroy passes this value to setSpeakerOn when the screen closes.
	 */
	private boolean speakerOn = true;
	private int callType = RtcConst.CallType_Audio;
	private boolean ringTimerStarted = false;
	private String logTag = "CallingOutActivity";
	/**
	 * Stops onDestroy from unregistering headsetReceiver a second time.
	 */
	private boolean receiverUnregistered = false;
	private boolean remoteVideoReady = false;
	private boolean callActive = false;
	private boolean callAnswered = false;
	
	public Handler handler = new VideoOutHandler(this);	
	private Handler uiHandler = new ImageHandler(this);	
	private BroadcastReceiver headsetReceiver = new HeadsetStateReceiver(this);
	private boolean callEnded = false;

	/**
	 * Filled by updateNetStatus and kept between reports.
	 */
	private NetStatus netStatus = new NetStatus();	
	/**
	 * The bitrates are in bits per second (updateNetStatus divides by 1000 to show kbps, so 99360
	 * is shown as 99); the RTT limits are in milliseconds.
	 */
	private final int GOOD_BITRATE = 99360;
	private final int FAIR_BITRATE = 40360;
	private final int GOOD_RTT_MS  = 500;
	private final int POOR_RTT_MS  = 1000;

	// Static accessors used by the listener, handler and loader classes
	public static int setRingCount(RTCVideoOutActivity activity, int value) {
		activity.ringCount = value;
		return value;
	}

	public static Handler getUiHandler(RTCVideoOutActivity activity) {
		return activity.uiHandler;
	}

	public static String setCalleeName(RTCVideoOutActivity activity, String name) {
		activity.calleeName = name;
		return name;
	}

	public static void playRingtone(RTCVideoOutActivity activity, int resId, boolean loop) {
		activity.playRingtone(resId, loop);
	}

	public static void setCameraFacing(RTCVideoOutActivity activity, boolean front) {
		activity.setCameraFacing(front);
	}

	public static String setCallerName(RTCVideoOutActivity activity, String name) {
		activity.callerName = name;
		return name;
	}

	public static boolean isCallAnswered(RTCVideoOutActivity activity) {
		return activity.callAnswered;
	}

	public static boolean setRemoteVideoReady(RTCVideoOutActivity activity, boolean ready) {
		activity.remoteVideoReady = ready;
		return ready;
	}

	public static Chronometer getCallTimer(RTCVideoOutActivity activity) {
		return activity.callTimer;
	}

	public static void setSpeakerOn(RTCVideoOutActivity activity, boolean on) {
		activity.setSpeakerOn(on);
	}

	public static void stopRingtone(RTCVideoOutActivity activity) {
		activity.stopRingtone();
	}

	public static boolean setCallActive(RTCVideoOutActivity activity, boolean active) {
		activity.callActive = active;
		return active;
	}

	public static LinearLayout getSwitchButton(RTCVideoOutActivity activity) {
		return activity.switchButton;
	}

	public static boolean setCallAnswered(RTCVideoOutActivity activity, boolean answered) {
		activity.callAnswered = answered;
		return answered;
	}

	public static AudioManager getAudioManager(RTCVideoOutActivity activity) {
		return activity.audioManager;
	}

	// Returns the count before incrementing it
	public static int getAndIncrementRingCount(RTCVideoOutActivity activity) {
		return activity.ringCount++;
	}

	public static XCRoundImageView getAvatarView() {
		return avatarView;
	}

	public static int getDefaultAvatarRes() {
		return defaultAvatarRes;
	}

	public static int getRingCount(RTCVideoOutActivity activity) {
		return activity.ringCount;
	}

	public static MediaPlayer getRingPlayer(RTCVideoOutActivity activity) {
		return activity.ringPlayer;
	}

	public static boolean isRemoteVideoReady(RTCVideoOutActivity activity) {
		return activity.remoteVideoReady;
	}

	public static void showConnectedUi(RTCVideoOutActivity activity) {
		activity.showConnectedUi();
	}

	public static TextView getStatusView(RTCVideoOutActivity activity) {
		return activity.statusView;
	}

	public static boolean isCallActive(RTCVideoOutActivity activity) {
		return activity.callActive;
	}

	public static void createVideoViews(RTCVideoOutActivity activity) {
		activity.createVideoViews();
	}

	public static SurfaceView getRemoteVideoView(RTCVideoOutActivity activity) {
		return activity.remoteVideoView;
	}

	public static RTCVideoOutActivity getInstance() {
		if (instance == null) {
			// The object is made with new, not started by the system, so it has not been through
			// onCreate; it serves only as the target that setCallParams writes into.
			instance = new RTCVideoOutActivity();
		}
		return instance;
	}

	public static void setCallParams(JSONArray params, CallbackContext callbackContext) {
		RTCVideoOutActivity activity = instance;
		// callbackContext is a static field, so writing it through the instance sets it for every
		// instance.
		activity.callbackContext = callbackContext;
		try {
			// If parsing throws, the exception is only logged and the avatar choice below is
			// skipped, so the previous avatar settings stay.
			parseCallParams(params);

			// calculate avatar
			useDefaultAvatar = false;
			// Example: with an empty avatarUrl and sex "0", the man drawable is chosen; with sex
			// "1", or with sex null, the girl drawable is chosen.
			if (avatarUrl == null||"".equals(avatarUrl)) {
				useDefaultAvatar = true;
				if("0".equals(sex)){
					defaultAvatarRes = com.galralix.jkly.R.drawable.ty_doctordefault_man;
				}else{
					defaultAvatarRes = com.galralix.jkly.R.drawable.ty_doctordefault_girl;
				}
			}
		} catch (JSONException e) {
			LOG.e(TAG, "params:", e);
		}
	}
    /**
     * Sets only userId. The names, sex and avatar URL are left as an earlier array call set them,
     * and the avatar choice below is made from those values.
     */
    public static void setCallParams(String extraId, CallbackContext callbackContext) {
		RTCVideoOutActivity activity = instance;
		activity.callbackContext = callbackContext;
		useDefaultAvatar = false;
		userId=extraId;
		// calculate avatar
		if (avatarUrl == null||"".equals(avatarUrl)) {
			useDefaultAvatar = true;
			if("0".equals(sex)){
				defaultAvatarRes = com.galralix.jkly.R.drawable.ty_doctordefault_man;
			}else{
				defaultAvatarRes = com.galralix.jkly.R.drawable.ty_doctordefault_girl;
			}
		}

	}
	private static void parseCallParams(JSONArray array) throws JSONException {
		// Expected layout: index 0 is the callee id, 1–3 are the caller's nickname, sex and avatar
		// URL, and 4–6 are the callee's nickname, sex and avatar URL. A getString call on a
		// missing index throws JSONException to setCallParams.
		if (array != null && array.length() >= 2) {
			String _userId = array.getString(0);
			String _hostNickName = array.getString(1);
			String _hostSex = array.getString(2);
			String _hostAvatarUrl = array.getString(3);

			String _nickName = array.getString(4);
			String _sex = array.getString(5);
			String _avatarUrl = array.getString(6);

			// The static fields are written only after all seven reads succeed, so an array that
			// fails partway leaves every earlier value in place.
			userId = _userId;
			nickName = _nickName;
			avatarUrl = _avatarUrl;
			sex = _sex;

			hostNickName = _hostNickName;
			hostAvatarUrl = _hostAvatarUrl;
			hostSex = _hostSex;

			LOG.i(TAG, "called : userid = "+userId+"; nickName = "+nickName+"; avator = "+avatarUrl+"; sex = "+sex);
			LOG.i(TAG, "caller : hostNickName = "+hostNickName+"; hostAvactor = "+hostAvatarUrl+"; hostSex = "+hostSex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(com.galralix.jkly.R.layout.video_out_ty);
		// Paired with the guarded unregisterReceiver call in onDestroy.
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));		
		String mediaTag=getIntent().getStringExtra("");

		powerManager = (PowerManager)getSystemService(POWER_SERVICE);

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Saved so stopRingtone can put the music stream volume and the audio mode back once
		// ringing ends; the ringer mode, set to normal while this screen is up, goes back in
		// onDestroy.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		savedAudioMode = audioManager.getMode();
		savedRingerMode = audioManager.getRingerMode();
		// With the ringer forced to normal, the silent and vibrate branches of playRingtone and
		// startRingtone run only if the mode is changed after this point.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		callAnswered = false;		
		// connectionListener is an instance field initializer, so it already exists when onCreate
		// runs. The static user and host fields must have been set by setCallParams before this
		// call.
		RtcHelper.getInstance().makeCall(userId,hostNickName,hostSex,hostAvatarUrl, RtcConst.CallType_A_V, connectionListener);

 		
        // The ringtone start is posted to the handler rather than run here, so it runs after
        // onCreate has returned.
        handler.post(new RingtoneRunnable(this));

		wakeLock = this.powerManager.newWakeLock(805306369, "My Tag");
		wakeLock.acquire();
		// Reference counting is turned off, so the single release in endCall frees the lock
		// however many times it was acquired.
		wakeLock.setReferenceCounted(false);
		callMode="call";




		avatarView = (XCRoundImageView) findViewById(com.galralix.jkly.R.id.avator_XCRound);
		// Each branch only starts a loader. Any exception raised while building it, such as a
		// malformed URL, is logged, and the avatar view keeps its layout image.
		if (useDefaultAvatar) {			
			try {
     			ResourceImageLoader loader = new ResourceImageLoader(this);
				loader.start();				
			}catch(Exception e){
				LOG.e(TAG,"XCRoundImageView:out:"+e);
			}

		}else {			
			try {
				// This local shadows the static field; this.avatarUrl reads the static value set
				// by setCallParams.
				URL avatarUrl = new URL(this.avatarUrl);
                UrlImageLoader loader = new UrlImageLoader(this, avatarUrl);
				loader.start();			
   			}catch(Exception e){
				LOG.e(TAG,"XCRoundImageView:out:"+e);
			}				

		}



		// The layout's background drawable is turned into a bitmap, blurred with radius
		// avatarRadius, and put back as the new background.
		Bitmap bitmap = RingtonePlayer.getInstance().toBitmap(findViewById(com.galralix.jkly.R.id.bg_linearLayout).getBackground());
		Bitmap newBitmap = StackBlur.blur(getBaseContext(),bitmap,((int)avatarRadius));
		BitmapDrawable bgDr = new BitmapDrawable(newBitmap);
		findViewById(com.galralix.jkly.R.id.bg_linearLayout).setBackground(bgDr);

		callType = RtcConst.CallType_A_V;
		// Must run before the connection listener can call createVideoViews or showConnectedUi,
		// because it binds the video containers and the status view they use.
		initViews();
		cancelButton = (ImageView)findViewById(com.galralix.jkly.R.id.cancle_ImageView);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		completeButton = (ImageView)findViewById(com.galralix.jkly.R.id.complete_ImageView);
		completeButton.setOnClickListener(new VideoOutHangupClickListener(this));

		switchButton = (LinearLayout)findViewById(com.galralix.jkly.R.id.switch_imageView);
		// The switch button's click is handled by SpeakerClickListener.
		switchButton.setOnClickListener(new SpeakerClickListener(this));
	}
	
	/**
	 * Binds the views that the later call steps need, and hides the video frame until
	 * showConnectedUi makes it visible again.
	 */
	private void initViews() {

		videoFrame = (FrameLayout)findViewById(com.galralix.jkly.R.id.video_frameLayout);
		videoFrame.setVisibility(View.GONE);

		statusView = (TextView) findViewById(com.galralix.jkly.R.id.status);


		userNameView = (TextView)findViewById(com.galralix.jkly.R.id.user);
		userNameView.setText(nickName);


		localVideoContainer = (RelativeLayout) findViewById(com.galralix.jkly.R.id.localvideo_view);
		remoteVideoContainer = (RelativeLayout) findViewById(com.galralix.jkly.R.id.remotevideo_view);		

	}
	int state;
	public Bitmap bitmap;
	boolean proximityHeld;
	public PowerManager powerManager;
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;
	long keyguardDisabledTime;
	/**
	 * True while the keyguard is in its normal state; false after disableKeyguard has turned it
	 * off.
	 */
	boolean enabled;

	/**
	 * Creates the keyguard lock the first time it is needed. The enabled flag makes repeated calls
	 * harmless, and the time the keyguard was disabled is recorded.
	 */
	void disableKeyguard() {
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager)getSystemService(
					KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("Sipdroid");
			enabled = true;
		}
		if (enabled) {
			keyguardLock.disableKeyguard();
			enabled = false;

			keyguardDisabledTime = SystemClock.elapsedRealtime();
		}
	}

	void reenableKeyguard() {
		// Does something only if disableKeyguard has turned the keyguard off. On SDK levels below
		// ECLAIR it waits one second before re-enabling.
		if (!enabled) {
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) Thread.sleep(1000);
			} catch (InterruptedException e) {

				LOG.e(TAG, "reenableKeyguard:",e);
			}

			keyguardLock.reenableKeyguard();
			enabled = true;
		}
	}


	public void onStart() {
		super.onStart();
		// Keyguard handling is skipped on ECLAIR and ECLAIR_MR1 only; every other SDK level
		// disables it while the screen is visible.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR ||Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			disableKeyguard();

		}
	}
	@SuppressWarnings("deprecation")
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR||Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			reenableKeyguard();

		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// When the screen comes back, the existing connection is asked to reset its video views.
		Connection call = RtcHelper.getInstance().getCallConnection();		
		if (call!= null) {
			call.resetVideoViews();
		}
	}

	@Override
	protected void onDestroy() {
		// Speaker state and ringer mode are restored before the receiver is released. audioManager
		// was set in onCreate, so this assumes onCreate has run.
		setSpeakerOn(speakerOn);
		audioManager.setRingerMode(savedRingerMode);
		super.onDestroy();		
		if (!receiverUnregistered) {
			receiverUnregistered = true;
			unregisterReceiver(headsetReceiver);
		}

	}
	/**
	 * Does nothing until a call connection exists. Both surfaces start invisible, and
	 * setVideoVisibility shows them later.
	 */
	private void createVideoViews() {		
		if (RtcHelper.getInstance().getCallConnection() != null) {
			Connection call = RtcHelper.getInstance().getCallConnection();
			localVideoView = (SurfaceView)call.createVideoView(true, this, true);
			localVideoView.setVisibility(View.INVISIBLE);
			localVideoContainer.addView(localVideoView);
			// The local preview is drawn over the remote surface, so the small self view stays
			// visible.
			localVideoView.setZOrderMediaOverlay(true); 

			remoteVideoView = (SurfaceView)call.createVideoView(false, this, true);
			remoteVideoView.setVisibility(View.INVISIBLE);

			int screenWidth = getResources().getDisplayMetrics().widthPixels;


			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) remoteVideoContainer.getLayoutParams();
			// Gives the remote view a 3:4 width-to-height shape; for example, a screen 1080 px
			// wide gives a height of 1080*4/3 = 1440 px.
			layoutParams.height = (screenWidth * 4) /3;  
			remoteVideoContainer.setLayoutParams(layoutParams);  

			remoteVideoContainer.addView(remoteVideoView);
		}
	}
	/**
	 * Delegates with vibration allowed.
	 */
	private void playRingtone(int resId, boolean loop) {
		playRingtone(resId, true, loop);
	}
	private void playRingtone(int resId, boolean vibrate, boolean loop) {
		// Any earlier player or vibration is stopped first, and the ring count is reset for the
		// listeners that read it.
		stopRingtone();
		ringCount = 0;
		// In silent mode nothing is played; a looping request ends the call at once.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			if (loop) {
				stopRingtone();
				endCall();
			}
		} else if (vibrate && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern: no delay, then 1000 ms on and 1000 ms off, repeating from index 1 until
			// stopRingtone cancels it. A looping request here also ends the call.
			vibrator.vibrate(new long[]{0, 1000, 1000}, 1);
			if (loop) {
				stopRingtone();
				endCall();
			}
		} else {

			ringPlayer = MediaPlayer.create(this, resId);
			if (ringPlayer != null) {
				if (audioManager != null) {
					// Sets music volume to 70% of its maximum, truncated: for a maximum of 15 that
					// is (int) 10.5 = 10. stopRingtone puts back savedVolume.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7), 0);
					audioManager.setMode(AudioManager.MODE_RINGTONE);
				}
				// When loop is true, a completion listener decides what happens after each play;
				// when it is false, the player repeats on its own.
				if (loop) {
					ringPlayer.setOnCompletionListener(new VideoOutCompletionListener(this));
				} else {
					ringPlayer.setLooping(true);
				}
				try {
					if (ringPlayer != null) {
						// MediaPlayer.create returns a player that is already prepared, so it is
						// stopped and prepared again. Errors here are only logged, and start is
						// still called.
						ringPlayer.stop();
					}
					ringPlayer.prepare();
				} catch (IllegalStateException e) {
					LOG.e(TAG,"stop play ring failed:", e);
				} catch (IOException e) {
					LOG.e(TAG,"stop play ring failed:", e);
				}
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				ringPlayer.start();
			}
		}
	}	
	/**
	 * Every step here is guarded or idempotent, so a second call after the wake lock is released
	 * does not fail on the lock or the chronometers.
	 */
	public void endCall() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if(callingChronometer != null) {
			callingChronometer.stop();
		}
		if (connectedChronometer != null) {
			connectedChronometer.stop();
		}
		RtcHelper.getInstance().hangUp();
		this.finish();
	}
	private void stopRingtone() {
		// Restores the saved music volume and audio mode even when nothing is ringing.
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			audioManager.setMode(savedAudioMode);
		}
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer.release();
			// The player and the vibrator are nulled, so a second call only restores the audio
			// settings again.
			ringPlayer = null;
		}
		if(vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}
	/**
	 * Plays the system default ringtone on the ring stream, or vibrates in vibrate mode. Setup
	 * errors are logged and leave the player unstarted.
	 */
	private void startRingtone() {
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(new long[]{0, 1000, 1000}, 1);
			} else {
				stopRingtone();
				ringPlayer = new MediaPlayer();
				ringPlayer.reset();
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				try {
					ringPlayer.setDataSource(this, Uri.parse(Settings.System.DEFAULT_RINGTONE_URI.toString()));
					ringPlayer.setOnCompletionListener(new VideoOutDelayCompletionListener(this));
					ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					ringPlayer.prepare();
					audioManager.setMode(AudioManager.MODE_RINGTONE);
					ringPlayer.start();
				} catch (IllegalArgumentException e) {
					LOG.e(TAG,"initIncallMode:", e);
				} catch (SecurityException e) {
					LOG.e(TAG,"initIncallMode:", e);
				} catch (IllegalStateException e) {
					LOG.e(TAG,"initIncallMode:", e);
				} catch (IOException e) {
					LOG.e(TAG,"initIncallMode:", e);
				}
			}
		}
		// The daemon timer is created once per activity; showCallTimerUi cancels it.
		if (!ringTimerStarted) {
			ringTimerStarted = true;
			ringTimer = new Timer(true);
		}
	}			
	private void setSpeakerOn(boolean speakerOn) {
		// There is no client before sign-in.
		if (RtcHelper.getInstance().getClient() != null) {
			RtcHelper.getInstance().getClient().enableSpeaker(audioManager,speakerOn);
		}
	}
	/**
	 * Marks ringing as over, cancels the ring timer and stops the ringtone. It then starts the
	 * calling chronometer when not yet connected, and the connected chronometer otherwise, each
	 * counting from zero.
	 */
	private void showCallTimerUi() {
		callEnded = true;
		if(ringTimer != null) {
			ringTimer.cancel();
			ringTimer = null;
		}
		stopRingtone();
		timerContainer.setVisibility(View.VISIBLE);
		if (!isConnected) {
			connectedLayout.setVisibility(View.GONE);
			callingLayout.setVisibility(View.VISIBLE);
			answerLayout.setVisibility(View.GONE);
			hangupLayout.setVisibility(View.GONE);
			callingChronometer.setVisibility(View.VISIBLE);
			callingChronometer.setBase(SystemClock.elapsedRealtime());
			callingChronometer.setFormat("%s");
			callingChronometer.setOnChronometerTickListener(new VideoOutCallingTickListener(this));
			callingChronometer.start();
		} else {
			callingLayout.setVisibility(View.GONE);
			answerLayout.setVisibility(View.GONE);
			hangupLayout.setVisibility(View.GONE);
			connectedLayout.setVisibility(View.VISIBLE);
			connectedChronometer.setBase(SystemClock.elapsedRealtime());
			connectedChronometer.setFormat("%s");
			connectedChronometer.setOnChronometerTickListener(new VideoOutConnectedTickListener(this));
			connectedChronometer.start();
		}

	}

	@Override
	public void onFinished() {
		endCall();
	}
	/**
	 * Returns the stream used for volume keys. Listed brand and device pairs get STREAM_MUSIC,
	 * all others STREAM_VOICE_CALL.
	 */
	int getAudioStreamType() {
		// Example: Build.BRAND "Xiaomi" with Build.MODEL "MI 3W" matches the contains("MI 3") test
		// and gets STREAM_MUSIC.
		return Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a")
				|| Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwC8813Q")
				|| Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwc8813")
				|| Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.DEVICE.equalsIgnoreCase("latte")
				|| Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 3")
				|| Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 2")
				|| Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("klte")
				|| Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("klteduosctc")
				|| Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("hllte")
				|| Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("trltechn")
				|| Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwB199")
				|| Build.BRAND.equalsIgnoreCase("TCL") && Build.DEVICE.equalsIgnoreCase("Diablo_LTE")
				|| Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 4")
				? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
	}

	/**
	 * Back is swallowed so the call screen cannot be left that way. Volume keys move the chosen
	 * stream one step and show the system volume UI; they are consumed, so nothing moves it again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		int streamType = getAudioStreamType();

		LOG.e(logTag, "Current audio mode sssss : " + streamType);

		// The volume is read once before the switch, so each key press moves it exactly one step
		// from its current value, for example from 5 to 6.
		int volume  = am.getStreamVolume(streamType);

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
				volume++;
				am.setStreamVolume(streamType, volume, AudioManager.FLAG_SHOW_UI);
				LOG.e(logTag, "Current audio volume up sssss");
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				volume--;
				am.setStreamVolume(streamType, volume, AudioManager.FLAG_SHOW_UI);
				LOG.e(logTag, "Current audio volume up sssss");
				return true;

			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
	private void setCameraFacing(boolean front) {
		if (RtcHelper.getInstance().getCallConnection() != null) {
			// true maps to camera index 0 and false to index 1; nothing is done without a
			// connection.
			RtcHelper.getInstance().getCallConnection().setCamera(front ? 0 : 1);
		}		
	}


	public void onMute(View view) {
		// The flag flips even when there is no connection, so it can differ from the connection's
		// mute state until the next tap.
		muted = !muted;

		if (RtcHelper.getInstance().getCallConnection() != null) {
			RtcHelper.getInstance().getCallConnection().setMuted(muted);
		}
	}	


	/**
	 * Parses a statistics report and shows a colour-coded line of send and receive speeds plus
	 * RTT. The report is read only when it has a "msg" key.
	 */
	private void updateNetStatus(String json) {
		if (json == null || TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (obj != null && obj.has("msg")) {
				// Fields are set in order, so a missing key after "msg" throws part way through
				// and leaves the earlier fields updated while the later ones keep their old
				// values.
				netStatus.message = obj.getString("msg");
				netStatus.codec = obj.getInt("codec");
				netStatus.width = obj.getInt("w");
				netStatus.height =  obj.getInt("h");
				netStatus.recvFrameRate =  obj.getInt("rf");
				netStatus.recvBitrate = obj.getInt("rb");
				netStatus.rtt = obj.getInt("rtt");
				netStatus.sendFrameRate = obj.getInt("sf");
				netStatus.sendBitrate = obj.getInt("sb");
			}
		} catch (JSONException e) {
			LOG.e(TAG,"build Net Status json failed", e);
		}
		// If any of the three values is zero, the status view is left as it was.
		if (netStatus.sendBitrate != 0&& netStatus.recvBitrate != 0&& netStatus.rtt != 0) {
			// Example: send 120000, receive 110000 and RTT 300 passes this check, and the text
			// shows 120 kbps and 110 kbps in green. Send 60000, receive 50000 and RTT 800 fails
			// this check but passes the next one, which gives yellow.
			if (netStatus.sendBitrate > GOOD_BITRATE&& netStatus.rtt < GOOD_RTT_MS&& netStatus.recvBitrate > GOOD_BITRATE) {
				//网络很好。
				//页面显示发送接收码率和rtt
				netStatusView.setVisibility(View.VISIBLE);
				netStatusView.setText("发送速率:" + netStatus.sendBitrate/1000 + "kbps, " +
						"接收速率:" + netStatus.recvBitrate / 1000+ "kbps\n" +
						" rtt:" + netStatus.rtt + "ms");
				netStatusView.setTextColor(Color.GREEN);
			} else if (netStatus.sendBitrate> FAIR_BITRATE&& netStatus.rtt < POOR_RTT_MS&& netStatus.recvBitrate > FAIR_BITRATE) {
				//网络一般 
				//页面显示发送接收码率和rtt并提示“网络不稳定”
				netStatusView.setVisibility(View.VISIBLE);
				netStatusView.setText("网络不稳定\n" +
						" 发送速率:" + netStatus.sendBitrate/1000 + "kbps, " +
						"接收速率:" + netStatus.recvBitrate / 1000+ "kbps\n" +
						" rtt:" + netStatus.rtt + "ms");
				netStatusView.setTextColor(Color.YELLOW);


			} else {
				//网络差，
				//页面显示“网络很差，无法保证正常视频”，显示发送接收码率和rtt
				netStatusView.setVisibility(View.VISIBLE);
				// Red case: when only the receive rate is below the fair limit while the send rate
				// is above it, the text blames the other side's network; otherwise it blames the
				// network generally.
				if (netStatus.recvBitrate < FAIR_BITRATE&& netStatus.sendBitrate > FAIR_BITRATE) {
					netStatusView.setText("对方网络很差，无法保证正常视频\n" +
							" 发送速率:" + netStatus.sendBitrate/1000 + "kbps, " +
							"接收速率:" +  netStatus.recvBitrate / 1000+ "kbps\n" +
							" rtt:" + netStatus.rtt + "ms");
					netStatusView.setTextColor(Color.RED);
				} else {
					netStatusView.setText("网络很差，无法保证正常视频\n" +
							" 发送速率:" + netStatus.sendBitrate/1000 + "kbps, " +
							"接收速率:" + netStatus.recvBitrate / 1000+ "kbps\n" +
							" rtt:" + netStatus.rtt + "ms");
					netStatusView.setTextColor(Color.RED);
				}				

			}
		}		
	}



	public void setVideoVisibility(int state) {
		// Only the local view is checked. createVideoViews sets both views together, so the remote
		// view exists whenever the local one does.
		if (localVideoView != null) {
			localVideoView.setVisibility(state);		
			remoteVideoView.setVisibility(state);
		}
	}
	
	/**
	 * Swaps the blurred background for the video frame and bottom bar, and starts callTimer from
	 * zero. getCallTimer returns null until this has run.
	 */
	private void showConnectedUi() {
	    videoFrame = (FrameLayout)findViewById(com.galralix.jkly.R.id.video_frameLayout);
		videoFrame.setVisibility(View.VISIBLE);

		bottomLayout = (LinearLayout)findViewById(com.galralix.jkly.R.id.bottom_linearLayout);
		bottomLayout.setVisibility(View.VISIBLE);
		bgLayout = (LinearLayout) findViewById(com.galralix.jkly.R.id.bg_linearLayout);
		bgLayout.setVisibility(View.GONE);
		bgAlphaLayout = (LinearLayout) findViewById(com.galralix.jkly.R.id.bg_alpha_linearLayout);
		bgAlphaLayout.setVisibility(View.GONE);
		callTimer = (Chronometer)findViewById(com.galralix.jkly.R.id.chronometer_out);
		callTimer.setBase(SystemClock.elapsedRealtime());
		callTimer.setVisibility(View.VISIBLE);
 		callTimer.start();
	}

	/**
	 * Created with the activity, before onCreate passes it to makeCall.
	 */
	ConnectionListener connectionListener = new RtcConnectionListener(this);
	/**
	 * Holds the latest statistics parsed by updateNetStatus. The fields keep their last values
	 * until a new report overwrites them.
	 */
	class NetStatus {
		public String message;
		public int codec;
		public int width;
		public int height;
		public int recvFrameRate;
		public int recvBitrate;
		public int rtt;
		public int sendFrameRate;
		public int sendBitrate;
	}
	public class HeadsetPluginRecieverRTC extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// For the headset plug broadcast, state 0 means unplugged and 1 means plugged.
				// Both values turn the speaker on, and a missing client would throw here.
				if (intent.getIntExtra("state", 0) == 0) {

					RtcHelper.getInstance().getClient().enableSpeaker(getAudioManager(RTCVideoOutActivity.this),true);
				} else if (intent.getIntExtra("state", 0) == 1) {
					RtcHelper.getInstance().getClient().enableSpeaker(getAudioManager(RTCVideoOutActivity.this),true);
				}
			}
		}
	}





}
