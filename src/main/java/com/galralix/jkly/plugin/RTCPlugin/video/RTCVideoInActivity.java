/*
 * Runs the incoming video call screen. It shows the caller's name and avatar over a blurred
 * background while a ring plays, and later swaps that layout for local and remote video
 * containers. onCreate saves the music volume and audio mode, posts the ring task, parses the call
 * info extra, starts avatar loading, registers two broadcast receivers and wires button listeners
 * kept in separate classes. The RtcHelper call-state callbacks post runnables to mainHandler.
 * Static accessors that take the activity let those helper classes reach private fields and
 * methods, and stopRingtone restores the saved audio state on hang-up, endCall and onDestroy.
 */
package com.galralix.jkly.plugin.RTCPlugin.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galralix.jkly.R;
import com.galralix.jkly.plugin.RTCPlugin.util.XCRoundImageView;

import java.io.IOException;
import java.net.URL;

import org.apache.cordova.LOG;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.Connection;

import unnamed.RingtonePlayer;
import unnamed.RtcHelper;
import unnamed.StackBlur;
import unnamed.VideoInHandler;
import unnamed.SpeakerStateReceiver;
import unnamed.VideoInRingRunnable;
import unnamed.CallEndRunnable;
import unnamed.VideoBuildRunnable;
import unnamed.InCallStateReceiver;
import unnamed.RingLoopCompletionListener;
import unnamed.BitmapUpdateHandler;
import unnamed.ResourceBitmapThread;
import unnamed.RemoteBitmapThread;
import unnamed.AcceptClickListener;
import unnamed.RefuseClickListener;
import unnamed.VideoInHangupClickListener;
import unnamed.SwitchCameraClickListener;

/**
 * 电话接听界面
 */
public class RTCVideoInActivity extends Activity implements RtcHelper.CallStateListener {
	public static final String LOG_TAG = "InActivity";
	
	
	private LinearLayout beforeAcceptLayout, bottomLayout, bgLayout, bgAlphaLayout;
	private FrameLayout videoInFrame;
	private ImageView acceptButton, refuseButton, hangupButton;
	private TextView userNameView;
	/**
	 * Static, so getAvatarView can return it without an instance; each onCreate overwrites it with
	 * the newest screen's view.
	 */
	private static XCRoundImageView avatarView;
	private RelativeLayout localVideoContainer, remoteVideoContainer;
	private SurfaceView localVideoView = null, remoteVideoView = null;
	private Chronometer durationTimer;
	private TextView statusView;
	public Bitmap userBitmap;
	/**
	 * Set in onCreate and exposed through the static getDefaultAvatarRes, so these two describe
	 * the most recently created screen.
	 */
	private static boolean useDefaultAvatar;
	private static int defaultAvatarRes;
	private String remoteId, localId, callRole;
	private String callInfoText, callerId, gender, avatarUrl;
	private MediaPlayer ringtonePlayer;
	private Vibrator vibrator;
	private int originalRingVolume, originalAudioMode;
	private int callType;
	public Boolean connectedFlag = false;
	private AudioManager audioManager;
	private LinearLayout switchCameraView;
	/**
	 * The call-state callbacks post their runnables here instead of touching views directly.
	 */
	public Handler mainHandler = new VideoInHandler(this);
	private Handler stateHandler = new BitmapUpdateHandler(this);
	private BroadcastReceiver headsetReceiver = new SpeakerStateReceiver(this);
	private PowerManager.WakeLock wakeLock;
	private Chronometer acceptTimer, talkTimer;
	private boolean receiverUnregistered = false;
	/**
	 * Reset to 0 by playRingtone and advanced through nextRetryCount.
	 */
	private int retryCount;
	private boolean speakerOn = false;
	private String volumeLogTag = "CallingInActivity";
	/**
	 * Cast to int when passed to StackBlur, so the radius used is 60.
	 */
	float blurRadius =60;
	
	private final static int NONE_FLAG = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because a window feature can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the call screen appear over the lock screen and turn the display on for
		// an incoming call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		callRole = "caller";
		
		setContentView(R.layout.video_in_ty);
		//注册耳机插拔广播接收器
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The media volume and audio mode are saved before the ringtone changes them. stopRingtone
		// writes these values back, so they must be read before VideoInRingRunnable runs.
		originalRingVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//保存原媒体音量
		originalAudioMode = this.audioManager.getMode();//保存原音频框架模式
		
		// The ring task is posted only after originalRingVolume and originalAudioMode are filled
		// in above.
		mainHandler.post(new VideoInRingRunnable(this));
		
		Intent intent = this.getIntent();
		// Without a "t" extra the call type falls back to CallType_A_V.
		callType = intent.getIntExtra("t", RtcConst.CallType_A_V);
		
		callInfoText = intent.getStringExtra("callInfo");
		// callInfo is split on semicolons into id, gender and an optional avatar URL. For example
		// "1001;0" gives callerId "1001", gender "0" and no URL, which selects the male default
		// avatar. A missing extra makes split throw on null, and a value with no semicolon fails
		// on index 1.
		String[] callerInfos = callInfoText.split(";");
			callerId = callerInfos[0];
			gender = callerInfos[1];
		if (callerInfos.length >= 3)
			avatarUrl = callerInfos[2];
		LOG.v(LOG_TAG, "接听方监听，开始这事相应的布局。");
		
		//无头像地址时使用默认头像
		useDefaultAvatar = false;
			// A null or empty URL selects a default avatar. Gender "0" picks the man drawable, and
			// any other value, null included, picks the girl drawable.
			if (avatarUrl == null || "".equals(avatarUrl)) {
				useDefaultAvatar = true;
				if("0".equals(gender)){//男
					defaultAvatarRes = R.drawable.ty_doctordefault_man;
				}else {//女
					defaultAvatarRes = R.drawable.ty_doctordefault_girl;
				}
			}
		userNameView = (TextView)findViewById(R.id.user);
		userNameView.setText(callerId);
		//设置头像
		avatarView = (XCRoundImageView)findViewById(R.id.avator_XCRound);
		if(useDefaultAvatar){
			try { 
				// Avatar loading runs in a started thread, so onCreate does not wait for the
				// image.
				new ResourceBitmapThread(this).start();
			} catch (Exception e) {
				LOG.e(LOG_TAG, "XCRoundImageView:out:"+e); 
			}
		}
		else{
			try { 
				// A malformed URL throws here and is only logged, which leaves the avatar view as
				// laid out.
				URL remoteUrl = new URL(avatarUrl);
				new RemoteBitmapThread(this,remoteUrl).start();
			} catch (Exception e) {
				LOG.e(LOG_TAG, "XCRoundImageView:in:"+e); 
			}
		}
		//模糊背景
		Bitmap bmp =RingtonePlayer.getInstance().toBitmap(findViewById(R.id.bg_linearLayout).getBackground());
		Bitmap Blur =StackBlur.blur(getBaseContext(), bmp, (int) blurRadius);
		BitmapDrawable bd = new BitmapDrawable(Blur);
		//设置图片
		findViewById(R.id.bg_linearLayout).setBackground(bd);
		
		// Registers this activity so the four call-state callbacks below are delivered to it.
		RtcHelper.getInstance().setCallStateListener(this);
		
		//动态注册广播消息接收器
		IntentFilter intentFilter = new IntentFilter(
				"com.galralix.jkly.incall");
		// inCallReceiver is a field initializer, so it already exists when onCreate runs even
		// though it is declared further down.
		this.registerReceiver(inCallReceiver, intentFilter);
		
		acceptButton = (ImageView)findViewById(R.id.accept_imageView);
		acceptButton.setOnClickListener(new AcceptClickListener(this));
		
		refuseButton = (ImageView)findViewById(R.id.refuse_imageView);
		refuseButton.setOnClickListener(new RefuseClickListener(this));
		
		hangupButton = (ImageView)findViewById(R.id.instop_imageView);
		hangupButton.setOnClickListener(new VideoInHangupClickListener(this));

		switchCameraView = (LinearLayout)findViewById(R.id.switch_imageView);
		switchCameraView.setOnClickListener(new SwitchCameraClickListener(this));
 
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// When a call connection exists, coming back to the foreground makes it reset its video
		// views.
		Connection connection = RtcHelper.getInstance().getCallConnection();
		if(connection != null){
			connection.resetVideoViews();
		}
	}

/* 初始化视频容器*/
	private void initVideoViews() {
		// initViews must have run first, because localVideoContainer and remoteVideoContainer are
		// only assigned there.
		if (RtcHelper.getInstance().getCallConnection() != null) {
			Connection connection = RtcHelper.getInstance().getCallConnection();

			localVideoView = (SurfaceView) connection.createVideoView(true, this, true);
			localVideoView.setVisibility(View.INVISIBLE);
			localVideoContainer.addView(localVideoView);
			// Marks the local preview as a media overlay so it draws above the remote surface.
			localVideoView.setZOrderMediaOverlay(true);
			
			remoteVideoView = (SurfaceView) connection.createVideoView(false, this, true);
			remoteVideoView.setVisibility(View.INVISIBLE);
			
			int width = getResources().getDisplayMetrics().widthPixels;
			// The remote area takes a 4:3 portrait height from the screen width. For example, 1080
			// px wide gives 1080 * 4 / 3 = 1440 px high.
			int height = width * 4 / 3;
			
			// The cast assumes the remote container's parent is a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) remoteVideoContainer.getLayoutParams();
			params.height = height;
			remoteVideoContainer.setLayoutParams(params);
			
			remoteVideoContainer.addView(remoteVideoView);
		}
	}

	private void switchCamera(boolean isUsingFrontCamera) {
		if (RtcHelper.getInstance().getCallConnection() != null) {
			// true selects camera index 0 and false selects index 1. Nothing happens when there is
			// no connection.
			RtcHelper.getInstance().getCallConnection().setCamera(isUsingFrontCamera ? 0 : 1);
		}	
	}
	private void initViews() {
		beforeAcceptLayout = (LinearLayout)findViewById(R.id.beforeAccept_linearLayout);
		// Hides the pre-answer controls and the blurred background, then shows the video frame and
		// bottom bar.
		beforeAcceptLayout.setVisibility(View.GONE);
		
		videoInFrame = (FrameLayout)findViewById(R.id.videoin_frameLayout);
		videoInFrame.setVisibility(View.VISIBLE);
		
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_linearLayout);
		bottomLayout.setVisibility(View.VISIBLE);
		
		bgLayout = (LinearLayout)findViewById(R.id.bg_linearLayout);
		bgLayout.setVisibility(View.GONE);
		
		bgAlphaLayout = (LinearLayout)findViewById(R.id.bg_alpha_linearLayout);
		bgAlphaLayout.setVisibility(View.GONE);
		
		remoteVideoContainer = (RelativeLayout) this.findViewById(R.id.remotevideo_view);
		localVideoContainer = (RelativeLayout) this.findViewById(R.id.localvideo_view);
	}
	

	/**
	 * 设置视频的可见性
	 */
	public void setVideoVisibility(int viewState) {
		// Only the local view is checked, because initVideoViews creates both views together or
		// neither.
		if (null != localVideoView) {
			localVideoView.setVisibility(viewState);
			remoteVideoView.setVisibility(viewState);
		}		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag keeps both receivers from being unregistered twice.
		if (!receiverUnregistered) {
			receiverUnregistered = true;
			unregisterReceiver(headsetReceiver);
			unregisterReceiver(inCallReceiver);
		}
		// A screen closed while still ringing lets go of the ring and gives back the volume and mode.
		stopRingtone();
	}
	  
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			 // This local AudioManager shadows the field of the same name.
			 AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE); 
			 int streamType = getAudioStreamType();
			  
			 LOG.e(volumeLogTag, "Current audio mode sssss : " + streamType); 
		     // Volume is adjusted on the stream chosen by getAudioStreamType, not on the ringing
		     // stream.
		     int cur = audioManager.getStreamVolume(streamType); 
		    
		    switch (keyCode) {
		        case KeyEvent.KEYCODE_VOLUME_UP: 
		            // adjust 调整
		            audioManager.setStreamVolume(streamType, ++cur, AudioManager.FLAG_SHOW_UI); 
		            LOG.e(volumeLogTag, "Current audio volume up sssss"); 
		            return true;
		        case KeyEvent.KEYCODE_VOLUME_DOWN: 
		            audioManager.setStreamVolume(streamType, --cur, AudioManager.FLAG_SHOW_UI); 
		            LOG.e(volumeLogTag, "Current audio volume up sssss"); 
		            
		            return true;
			// Back is consumed, so it can't close the screen; the screen ends only through finish
			// in endCall.
			case KeyEvent.KEYCODE_BACK:
				
				//当前页面不允许用户直接点击返回键返回
				return true;
		        default:
		        	break;
		    }
		    // The volume keys were consumed above, so the stream moves one step per press.
		    return super.onKeyDown(keyCode, event);
	 }
	 /**
	  * Returns STREAM_VOICE_CALL except on the listed brand and device or model pairs, which use
	  * STREAM_MUSIC. Because && binds tighter than ||, each pair is a single case.
	  */
	 int getAudioStreamType() { 
		 int streamType = AudioManager.STREAM_VOICE_CALL; 
		 if (Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a") || Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwC8813Q") || // 华为C8813Q-CN
				 Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwc8813") || // 荣耀3C-UL00
				 Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 3") || // 小米3 
				 Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 2") || // 小米2
				 Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("klte") || // 三星GALAXY S5-SM-G9006V
				 Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("klteduosctc") || // 三星GALAXY S5-SM-G9008V
				 Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("hllte") || // 三星GALAXY NOTE3-SM-N9006
				 Build.BRAND.equalsIgnoreCase("samsung") && Build.DEVICE.equalsIgnoreCase("trltechn") || //  三星GALAXY NOTE3-SM-N9008V
				 Build.BRAND.equalsIgnoreCase("Huawei") && Build.DEVICE.equalsIgnoreCase("hwB199") || //荣耀H60-L01
				 Build.BRAND.equalsIgnoreCase("TCL") && Build.DEVICE.equalsIgnoreCase("Diablo_LTE") || //TCL P620D
				 Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.MODEL.contains("MI 4")
				 ) {
			 streamType = AudioManager.STREAM_MUSIC; 
		 } 
		 return streamType; 
	 }
	@Override 
	public void onCallConnected() {
			// Posts the same ring runnable that onCreate posts.
			mainHandler.post(new VideoInRingRunnable(this));
	}
	
	@Override
	public void onCallHungUp() {
		// Stops the ring directly on the callback's thread rather than posting to mainHandler.
		stopRingtone();
	
	}
	
	/*
	 * 接通失败增加/取消原因
	 */
	@Override
	public void onCallFailed(int error) {
		// The failure code goes to CallEndRunnable, which runs on mainHandler.
		mainHandler.post(new CallEndRunnable(this, error));
	}
	
	@Override
	public void onCallAnswered() {
		// The video layout is built through mainHandler once the call is answered.
		mainHandler.post(new VideoBuildRunnable(this));

	}

	
	
	private void startRingtone(int sound, boolean vibrate) {
		// Passes loop as true, so playRingtone repeats through a completion listener instead of
		// setLooping.
		playRingtone(sound, true, vibrate);
	}
	
	
	private void playRingtone(int sound, boolean loop, boolean vibrate) {  
		// Releases any earlier player or vibration and restores audio state first, so repeated
		// calls never leave two ringtones running.
		stopRingtone();
		retryCount = 0;

		
		// In silent ringer mode neither sound nor vibration starts, and the audio state stays as
		// stopRingtone left it.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			return;
		}
		if (vibrate && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms; repeat index 1 loops
			// the vibrate and pause pair until cancel.
			vibrator.vibrate(new long[] { 0, 1000, 1000 }, 1);
		} else {
			// MediaPlayer.create returns null when the resource can't be loaded, and then nothing
			// plays.
			ringtonePlayer = MediaPlayer.create(this, sound);
			
			if (ringtonePlayer != null) {
				
				
				if (audioManager != null) {
					// Sets music volume to 70% of maximum, truncated. For example, a maximum of 15
					// gives 10.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.7), 0);
					audioManager.setMode(AudioManager.MODE_RINGTONE);
				}
				if (loop) {
					ringtonePlayer.setOnCompletionListener(new RingLoopCompletionListener(this));
				} else {
					ringtonePlayer.setLooping(true);
				}
				try {
					//表示已经会话还没停止
					if(ringtonePlayer!=null){
						// MediaPlayer.create returns an already prepared player, so stop and
						// prepare bring it back to a prepared state. If prepare fails, the error
						// is only logged and start is still called.
						ringtonePlayer.stop();
					}
					ringtonePlayer.prepare();
				} catch (IllegalStateException e) {//铃声已播放
					LOG.e(LOG_TAG, "stop play Ring failed: " + e);
				} catch (IOException e) {//根据播放文件不存在时
					LOG.e(LOG_TAG, "stop play Ring failed: " + e);
				}
				//铃音采用RINGTONE模式
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				ringtonePlayer.start();
			}
		}
	}

	
	
	private void stopRingtone() {
		
	
		if (audioManager != null) {
			// Writes back the volume and mode saved in onCreate, whether or not a ring was
			// playing.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalRingVolume, 0);
			audioManager.setMode(originalAudioMode);
		}
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}
	public void endCall() {
		// Releases the wake lock only when it is held, since releasing an unheld lock throws.
		if(null !=wakeLock && wakeLock.isHeld()){
			wakeLock.release();//关闭
		}
		if(null!= acceptTimer){
			acceptTimer.stop();
		}
		if(null!=talkTimer){
			talkTimer.stop();
		}
		
		
		stopRingtone();
		// Stops the ring before finish, so the audio state is restored before the screen closes.
		finish();
	}

	private void setSpeakerEnabled(boolean enabled) {
		RtcHelper.getInstance().getClient().enableSpeaker(audioManager, enabled);
	}
	
	/**
	 * Built during construction, before onCreate registers it.
	 */
	BroadcastReceiver inCallReceiver = new InCallStateReceiver(
			this);
	/**
	 * Each setter below returns the value it stored, so a caller can assign and use it in one
	 * expression.
	 */
	public static int setRetryCount(RTCVideoInActivity activity, int retryCount) {
	    activity.retryCount = retryCount;
	    return retryCount;
	  }

	  public static Handler getStateHandler(RTCVideoInActivity activity) {
	    return activity.stateHandler;
	  }
	  
	  public static Chronometer setDurationTimer(RTCVideoInActivity activity,
	      Chronometer durationTimer) {
	    activity.durationTimer = durationTimer;
	    return durationTimer;
	  }

	  public static TextView setStatusView(RTCVideoInActivity activity, TextView statusView) {
	    activity.statusView = statusView;
	    return statusView;
	  }
	  
	  public static String setRemoteId(RTCVideoInActivity activity, String remoteId)
	  {
	    activity.remoteId = remoteId;
	    return remoteId;
	   }
	  
	  /**
	   * Static wrappers like this let other classes call the private methods with an explicit
	   * activity.
	   */
	  public static void startRingtoneStatic(RTCVideoInActivity activity,
		      int sound, boolean vibrate) {
			  activity.startRingtone(sound, vibrate);
		  }

		  public static void switchCameraStatic(RTCVideoInActivity activity,
		      boolean isUsingFrontCamera) {
			  activity.switchCamera(isUsingFrontCamera);
		  } 
		  
		  public static String setLocalId(RTCVideoInActivity activity, String localId)
		  {
		    activity.localId = localId;
		    return localId;
		   }
		  
		  public static void stopRingtoneStatic(RTCVideoInActivity activity) {
			  activity.stopRingtone();
		  }

		  public static boolean setSpeakerOn(RTCVideoInActivity activity, boolean speakerOn) {
		    activity.speakerOn = speakerOn;
		    return speakerOn;
		  }

		  public static Chronometer getDurationTimer(RTCVideoInActivity activity) {
		    return activity.durationTimer;
		  }
		  public static void setSpeakerEnabledStatic(RTCVideoInActivity activity,
				      boolean enabled) {
					  activity.setSpeakerEnabled(enabled);
				  }
		  public static TextView getStatusView(RTCVideoInActivity activity) {
			    return activity.statusView;
			  }

			  public static LinearLayout getSwitchCameraView(RTCVideoInActivity activity) {
			    return activity.switchCameraView;
			  }
			  
			  public static AudioManager getAudioManager(RTCVideoInActivity activity) {
			    return activity.audioManager;
			  }
			  
			  /**
			   * Takes no activity because the avatar view is static.
			   */
			  public static XCRoundImageView getAvatarView() {
				    return RTCVideoInActivity.avatarView;
				  }
			  
			  public static int getDefaultAvatarRes() {
				    return RTCVideoInActivity.defaultAvatarRes;
				  }
			  
			  public static void initViewsStatic(RTCVideoInActivity activity) {
				  activity.initViews();
			  }
			  
			  public static void initVideoViewsStatic(RTCVideoInActivity activity) {
				  activity.initVideoViews();
			  }
			  
			  public static SurfaceView getRemoteVideoView(RTCVideoInActivity activity) {
				  return activity.remoteVideoView;
			  }
			  
			  public static boolean isSpeakerOn(RTCVideoInActivity activity) {
				  return activity.speakerOn;
			  }

			/**
			 * Post-increment returns the old count. If the count is 0, this returns 0 and leaves
			 * the field at 1.
			 */
			public static int nextRetryCount(RTCVideoInActivity activity) {
				return activity.retryCount++;
			}
			
			public static int getRetryCount(RTCVideoInActivity activity) {
				return activity.retryCount;
			}
			
			public static MediaPlayer getRingtonePlayer(RTCVideoInActivity activity) {
				return activity.ringtonePlayer;
			}




}
