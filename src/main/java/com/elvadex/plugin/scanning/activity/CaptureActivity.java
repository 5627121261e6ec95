/*
 * Runs the full-screen scanning screen that is started for a result. onResume builds a new
 * CameraManager and opens the camera once the preview surface exists, either directly or through
 * surfaceCreated. initCamera then creates the decode handler and computes the framing rectangle
 * from the on-screen crop view. A decoded barcode arrives in handleDecode, which returns its text
 * under QR_VALUE_EXTRA with RESULT_OK; back gives RESULT_CANCELED and a camera start failure gives
 * RESULT_INIT_FAILED. onPause stops the handler and closes the camera, so each resume starts from
 * a fresh camera and handler.
 */
package com.elvadex.plugin.scanning.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.galralix.jkly.R;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.cordova.LOG;

import unnamed.BeepManager;
import unnamed.CameraManager;
import unnamed.CaptureActivityHandler;
import unnamed.InactivityTimer;
import unnamed.ScanCancelClickListener;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback{

    private static final String TAG=CaptureActivity.class.getSimpleName();
    public static final String QR_VALUE_EXTRA = "qrValue";
    /**
     * The value 2 sits beside the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
     * can tell a camera start failure apart from a cancel.
     */
    public static final int RESULT_INIT_FAILED = 2;
    private static final int SCAN_REQUEST_CODE=1;
    private boolean hasSurface;//是否被初始化
    private RelativeLayout containerView;
    private RelativeLayout cropView;
    private ImageView scanLine;
    private InactivityTimer inactivityTimer;//照相机自动关闭倒计时器
    private CameraManager cameraManager;//相机管理器
    private CaptureActivityHandler decodeHandler;
    private BeepManager beepManager;//提示音管理
    private SurfaceView previewView = null;
    private Rect framingRect = null;

    public Handler getHandler() {
        return decodeHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //保持Activity处于唤醒状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView)findViewById(R.id.capture_preview);
        containerView = (RelativeLayout)findViewById(R.id.capture_container);
        cropView = (RelativeLayout)findViewById(R.id.capture_crop_view);
        scanLine = (ImageView)findViewById(R.id.capture_scan_line);

        inactivityTimer =new InactivityTimer(this);
        beepManager=new BeepManager(this);

        ImageView btnCancel = (ImageView)findViewById(R.id.scanner_cancel);
        btnCancel.setOnClickListener(new ScanCancelClickListener(this));

        // Moves the scan line down from its top position to 0.9 of the parent's height over 4.5
        // seconds, restarting from the top each time, forever.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    @Override
    public void onBackPressed(){
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume(){
        super.onResume();

        //相机的初始化操作
        cameraManager = new CameraManager(getApplication());

        // Cleared so initCamera builds a new handler for the freshly created CameraManager.
        decodeHandler=null;
        // A surface kept across the pause does not fire surfaceCreated again, so the camera must
        // be opened here.
        if (hasSurface){
            initCamera(previewView.getHolder());
        }
        else{
            //重置callback，等待surfaceCreated()来初始化camera
            previewView.getHolder().addCallback(this);
        }

        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        //关闭相机，实现摄像头资源的释放
        if (!hasSurface) {
            // Only without a surface is the callback from onResume still waiting, so it is removed
            // to stop a later surfaceCreated from opening the camera while paused.
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder){
        if (holder == null) {
            LOG.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag keeps a repeated surfaceCreated from opening the camera twice; a null holder is
        // only logged above and then makes initCamera throw.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    //surface销毁时，状态置为false
    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void handleDecode(Result rawResult, Bundle bundle){
        inactivityTimer.onActivity();
        beepManager.playBeep();
        LOG.e(TAG,"The contents of the barcode: "+rawResult);
        //扫码成功后返回结果值
        Intent intent = new Intent();
        // The text goes back under QR_VALUE_EXTRA, the key ScanningPlugin reads on RESULT_OK.
        intent.putExtra(CaptureActivity.QR_VALUE_EXTRA, rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    //初始化摄像头，用来绘制取景框
    private void initCamera(SurfaceHolder surfaceHolder){
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second open on the same CameraManager is ignored, which covers a surface callback
        // arriving after onResume already opened the camera.
        if (cameraManager.isOpen()) {
            LOG.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            //创建一个handler对象
            if (decodeHandler==null){
                decodeHandler=new CaptureActivityHandler(this, cameraManager, 768);
            }
            calculateFramingRect();
        }
        catch (IOException ioe) {
            LOG.e(TAG, "", ioe);
            finishWithError();
        }
        catch (RuntimeException e) {
            // Runtime failures end the screen with RESULT_INIT_FAILED. These include an
            // ArithmeticException from calculateFramingRect when the container's width or height
            // is zero.
            LOG.e(TAG,"Unexpected error initializing camera", e);
            finishWithError();
        }
    }

    private void finishWithError()
    {
        setResult(RESULT_INIT_FAILED);
        finish();
    }

    public void restartPreviewAfterDelay(long delayMS)
    {
        if (decodeHandler != null)
        {
            // The delayed message goes to the decode handler and is skipped when no handler
            // exists, as between onPause and the next camera open.
            decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public Rect getFramingRect()
    {
        return framingRect;
    }

    //计算取景框
    private void calculateFramingRect()
    {
        Point screenResolution = cameraManager.getScreenResolution();
        int screenHeight = screenResolution.y;
        int screenWidth = screenResolution.x;

        int[] location = new int[2];
        cropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // The window location includes the status bar, which is subtracted so the top is measured
        // below it; when the lookup fails nothing is subtracted.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = cropView.getWidth();
        int cropHeight = cropView.getHeight();

        int containerWidth = containerView.getWidth();
        int containerHeight = containerView.getHeight();

        // Crop view coordinates are scaled into screen pixels with the axes crossed: horizontal
        // values use the screen's y size over the container width, and vertical ones use the x
        // size over the container height. With cropLeft 100, screenResolution.y 1920 and container
        // width 1080, x is 192000 / 1080 = 177 after integer division.
        int x = cropLeft * screenHeight / containerWidth;
        int y = cropTop * screenWidth / containerHeight;

        int width = cropWidth * screenHeight / containerWidth;
        int height = cropHeight * screenWidth / containerHeight;

        framingRect = new Rect(x, y, x + width, y + height);
    }

    private int getStatusBarHeight()
    {
        try
        {
            // The status bar height is read through reflection on an internal resource class; any
            // failure returns 0, leaving cropTop unadjusted.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        }
        catch (Exception e1)
        {
            LOG.e(TAG, "", e1);
            return 0;
        }
    }


}
