/*
 * A non-cancelable, undimmed, transparent dialog pinned to the top-right corner that shows a
 * single skip label and drives an ad countdown. setAdShowDur builds the timer, startCountdown
 * starts it, and cancelCountdown stops and discards it. Each tick and the end are passed to the
 * CountdownFinish listener. A touch released outside the window goes to the onTouchOutside
 * listener.
 */
package org.apache.cordova.splashscreen.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galralix.jkly.R;

public class CountdownDialog extends Dialog {

    private Context mContext;
    private onTouchOutside touchHandle;
    public TextView skipAd;
    private CountdownFinish countdownFinish;
    private AdCountDownTimer countdownTimer;

    public CountdownDialog(@Nullable Context context) {
        super(context);
        this.mContext = context;
        // buildDialog reads mContext, so the field is set before it.
        buildDialog();
    }

    public CountdownDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        buildDialog();
    }

    public void onTouchOutsideListener(onTouchOutside touchHandle) {
        this.touchHandle = touchHandle;
    }

    /**
     * 设计 Dialog
     */
    private void buildDialog() {
        //触摸以外，不取消 dialog
        setCancelable(false);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        // With RIGHT|TOP gravity, x and y are offsets from the right and top screen edges.
        lp.x = 30;
        lp.y = 50;
        this.getWindow().setAttributes(lp);
        //去除dialog 背景遮挡
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //设置背景透明
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        skipAd = new TextView(mContext);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.RIGHT;
        lp2.topMargin = 20;
        lp2.rightMargin = 50;
        skipAd.setLayoutParams(lp2);
        skipAd.setPadding(20, 10, 20, 10);
        skipAd.setBackground(mContext.getResources().getDrawable(R.drawable.close_ad_bg));
        skipAd.setText("跳过\t\t");
        skipAd.setTextColor(Color.parseColor("#FFFFFF"));
        this.setContentView(skipAd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch counts, so one tap outside fires the listener once.
        if (event.getAction() == MotionEvent.ACTION_UP && isOutOfBounds(getContext(), event)) {
            if (touchHandle != null) {
                touchHandle.onTouch();
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // Coordinates are relative to the window, and the slop widens the bounds: with a 200 px
        // wide decor view and a slop of 16, x = 210 still counts as inside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

    /**
     * 设置广告显示时长
     * @param showDur
     */
    public  void setAdShowDur(long showDur) {
        // The duration is in seconds, and zero or negative falls back to 5. The extra 900 ms makes
        // showDur 3 run 3900 ms, so millisUntilFinished / 1000 reads 3 at the first tick instead
        // of 2.
        showDur = showDur > 0 ? showDur : 5;
        countdownTimer = new AdCountDownTimer(showDur*1000+900 , 1000);
    }

    /**
     * 开始倒计时
     */
    public void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.start();
        }
    }

    /**
     * 取消倒计时
     */
    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Dropping the timer means startCountdown does nothing until setAdShowDur builds a new
            // one.
            countdownTimer = null;
        }
    }

    /**
     * 倒计时时间到监听方法
     */
    public void onCountdownFinish(CountdownFinish countdownFinish) {
        this.countdownFinish = countdownFinish;
    }

    class AdCountDownTimer extends CountDownTimer {

        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 倒计时完成
         */
        @Override
        public void onFinish() {
            // countdownFinish is called unguarded here and in onTick, so onCountdownFinish must be
            // set before startCountdown.
            countdownFinish.onFinish();
        }

        /**
         * 倒计时间隔回调
         * @param millisUntilFinished
         */
        @Override
        public void onTick(long millisUntilFinished) {
            countdownFinish.onTick(millisUntilFinished);
        }
    }

    public interface onTouchOutside {
        void onTouch();
    }

    public interface CountdownFinish {
        void onFinish();
        void onTick(long millisUntilFinished);
    }
}
