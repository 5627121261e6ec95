/*
 * Manages one shared Android camera for the live-streaming code: opening it, configuring and
 * starting its preview, taking a JPEG picture and releasing it. Callers are expected to go through
 * doOpenCamera, then doStartPreview, then optionally doTakePic, and finally doStopCamera. The open
 * result is posted to a Handler, while preview and picture results go to the listener passed to
 * getInstance. Preview state is kept both in isPreviewing and in RtmpConst.isPreviewing, and every
 * method that changes one changes the other.
 */
package jni.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import rtc.live.camera.util.CameraParamsUtil;
import rtc.live.camera.util.FileUtil;
import rtc.live.camera.util.ImageUtil;
import rtc.live.rtmp.iface.RTCLiveRtmpListener;
import rtc.util.RtmpConst;

public class CameraInterface {
	private static final String TAG = "CameraInterface";
	
	Camera mCamera;
	int mCameraId;
	boolean isPreviewing= false;
	private Camera.Parameters mParams;
	
	private static CameraInterface mCameraInterface;
	static RTCLiveRtmpListener mListener;
	private CameraInterface(){

	}
	/**
	 * Lazily creates the single instance under the class lock. Each call replaces the shared
	 * static listener, so the most recent caller's listener receives every later onPreview and
	 * onTakePic callback.
	 */
	public static synchronized CameraInterface getInstance(RTCLiveRtmpListener listener){ 
	    if(mCameraInterface == null){
	    	mCameraInterface = new CameraInterface();
	    }
	    mListener=listener;
		return mCameraInterface;
	}
	
	/**
	 * 打开Camera
	 */
	public void doOpenCamera(Handler onOpenCameraHander, int whichCamera){
		// 打开camera
		Log.i(TAG, "Open Camera");
		mCameraId = whichCamera;
		// An exception from Camera.open is only logged and mCamera is not assigned, so it keeps
		// whatever value it held before this call.
		try{
			mCamera = Camera.open(whichCamera);
		}catch (Exception e) {
			Log.i(TAG, "exception");
		}
		// The handler receives what = 20003 when mCamera is non-null after the attempt and 20004
		// otherwise.
		int status = 0;
		if(mCamera!=null){
			status = 20003;
		}else{
			status = 20004;
		}
		Message msg = new Message();
		msg.what = status;
		onOpenCameraHander.sendMessage(msg);
	}
	
	/**
	 * 启动Preview
	 */
	public void doStartPreview(SurfaceHolder surfaceHolder,int previewRate, int width, int height, int displayOrientation){
		Log.i(TAG, "Start Preview");
		// A second call while previewing only stops the preview and returns; it does not restart
		// it. The flags are cleared, so the next call starts it again.
		if(isPreviewing){
			mCamera.stopPreview();
			isPreviewing = false;
			RtmpConst.isPreviewing=false;
			return;
		}
		// With no open camera, this method does nothing and no listener callback fires.
		if(mCamera!=null)
		{
			mParams = mCamera.getParameters();
			mParams.setPictureFormat(PixelFormat.JPEG);//设置拍照后存储的图片格式
			
			//打印支持的pictureSize和PreviewSize
			CameraParamsUtil.getInstance().printSupportedPictureSize(mParams);
			CameraParamsUtil.getInstance().printSupportedPreviewSize(mParams);
			//设置拍照和预览图片大小
			 Size pictureSize = CameraParamsUtil.getInstance().getPropPictureSize(
					 mParams.getSupportedPictureSizes(),previewRate, width);
			 mParams.setPictureSize(pictureSize.width, pictureSize.height);
			 Size previewSize = CameraParamsUtil.getInstance().getPropPreviewSize(
					 mParams.getSupportedPreviewSizes(), previewRate, width);
			 mParams.setPreviewSize(previewSize.width, previewSize.height);
			 
			 //设置打开摄像头的旋转角度
			 Camera.CameraInfo camInfo = new Camera.CameraInfo();
			 Camera.getCameraInfo(mCameraId, camInfo);
			 int degrees = 0;
			 // facing is that of the opened camera: the front camera gets 0 degrees.
			 if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				 degrees = 0;
			 }else {
				 degrees = displayOrientation;
			 }
			 // setDisplayOrientation rotates only the on-screen preview, not the captured picture
			 // data.
			 mCamera.setDisplayOrientation(degrees);
			 
			 //设置聚焦模式为连续视频聚焦
			 CameraParamsUtil.getInstance().printSupportedFocusMode(mParams);
			 List<String> focusModes = mParams.getSupportedFocusModes();
			 // The literal "continuous-video" is the value of FOCUS_MODE_CONTINUOUS_VIDEO. When
			 // the device lacks that mode, its default focus mode is kept.
			 if(focusModes.contains("continuous-video")){
				 mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			 }
			 // All parameters are applied in one call before the display surface is attached and
			 // the preview starts.
			 mCamera.setParameters(mParams);
			 try {
				mCamera.setPreviewDisplay(surfaceHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				mListener.onPreview(false, "Failed to start preview, please check the camera mode.");
				e.printStackTrace();
				return;
			}
			 // These flags and the success callback run only when the preview started.
			 isPreviewing = true;
			 RtmpConst.isPreviewing=true;
			 mListener.onPreview(true, "");
			 // The parameters are read back so the logs show the values the camera actually
			 // accepted.
			 mParams = mCamera.getParameters();
			 Log.i(TAG, "Camera最终设置: Preview_width=" + mParams.getPreviewSize().width + " Preview_height=" +mParams.getPreviewSize().height);
			 Log.i(TAG, "Camera最终设置: Picture_width=" + mParams.getPictureSize().width + " Picture_height=" +mParams.getPictureSize().height);
			 Log.i(TAG, "Camera最终设置: Focus_Mode=" +mParams.getFocusMode());
		}
	}

	/**
	 * 拍照
	 */
	public void doTakePic(){
		ShutterCallback mShutterCallback = new ShutterCallback() 
		{
			public void onShutter() {}
			
		};
		
		//默认的PictureCallback
		PictureCallback mRawCallback = new PictureCallback() 
		{
			// 拍摄的未压缩原数据的回调,可以为null
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {}
			
		};
		
		//保存数据
		PictureCallback myJpegCallback = new PictureCallback() {
			// 对jpeg图像数据的回调,最重要的一个回调
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Log.i(TAG,"myJpegCallback:onPictureTaken...");
				
				// Null data is reported as a failure without touching the preview or the flags.
				if(data!=null){
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					mCamera.stopPreview();
					isPreviewing = false;
					RtmpConst.isPreviewing=false;
					int saveResult=0;
					if(bitmap!=null){
						// The picture is always rotated by 90 degrees before saving, whichever way
						// the camera faces. If decoding fails, saveResult stays 0 and a failure is
						// reported.
						saveResult=FileUtil.saveBitmap(ImageUtil.getRotateBitmap(bitmap,90.0f));
					}
					// The preview is restarted after the save attempt, so the camera is ready for
					// further pictures.
					mCamera.startPreview();
					isPreviewing = true;
					RtmpConst.isPreviewing=true;
					// Only a save result of 20005 counts as success, and that case reports
					// RtmpConst.picSavePath.
					if(saveResult==20005){
						mListener.onTakePic(true, RtmpConst.picSavePath);
					}else{
						mListener.onTakePic(false, "Failed to save picture to sdcard");
					}
				}else{
					mListener.onTakePic(false, "Failed to take picture: the picture data is null.");
				}
			}
		};
		
		// A picture needs an active preview, so calling this before doStartPreview succeeds only
		// yields a failure callback.
		if(isPreviewing&&(mCamera!=null)){
			mCamera.takePicture(mShutterCallback, null, myJpegCallback);
		}else{
			mListener.onTakePic(false, "Unable to take picture: unable to get the camera.");
		}
	}
	
	public void doStopCamera(){
		if(null != mCamera)
		{
			// The preview callback is cleared and the preview stopped before release. Nulling
			// mCamera makes a later doStartPreview a no-op until doOpenCamera runs again.
			mCamera.setPreviewCallback(null); 
			mCamera.stopPreview();
			isPreviewing = false;
			RtmpConst.isPreviewing=false;
			mCamera.release();
			mCamera = null;
		}
	}
	
}
