/*
 * Shows a small square loading spinner with no visible dimming, whose image turns in eight
 * discrete steps while the dialog is attached to its window. The base dialog gets the content from
 * getContentView and then calls bindView to size the window and find the image. The animation
 * starts in onAttachedToWindow and is cleared in onDetachedFromWindow, and show can schedule an
 * automatic dismiss one minute later.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class AlriTraLoadingDialog extends AlriTraDialog {

    private int height = 0;
    private ImageView imageView;
    private boolean autoDismiss = true;
    /**
     * 60000 ms, which is one minute.
     */
    private static final long AUTO_DISMISS_DELAY = 60000L;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so setEnableShortEdge affects every loading dialog, including ones already created,
     * through enableShortEdge.
     */
    private static boolean sEnableShortEdge = true;

    private AlriTraLoadingDialog(Context context) {
        super(context);
    }

    public AlriTraLoadingDialog(Context context, String title, Drawable drawable, boolean autoDismiss, int themeResId) {
        super(context, themeResId);
        this.autoDismiss = autoDismiss;
    }

    private AlriTraLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static void setEnableShortEdge(boolean enableShortEdge) {
        sEnableShortEdge = enableShortEdge;
    }

    @Override
    protected boolean enableShortEdge() {
        return sEnableShortEdge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // A dim amount of 0 together with FLAG_DIM_BEHIND sets the dim flag but adds no
            // visible darkening. show later clears the flag.
            layoutParams.dimAmount = 0;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected View getContentView() {
        return (View) getLayoutInflater().inflate(getLayoutId("sdk_dialog_loading"), null);
    }

    @Override
    protected void bindView() {
        height = ResourceUtil.getDimens(getContext(), "sdk_dialog_loading_height");
        // Width and height both use the loading height, which gives a square window.
        setSize(height, height);
        imageView = (ImageView) findViewById("ivImage");
    }

    private void startRotateAnim() {
        if (imageView != null) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float v) {
                    // Rounds progress down to eighths, so in each one-second cycle the image jumps
                    // eight times by 45 degrees. For example, v = 0.3 gives temp 2 and returns
                    // 0.25, which is a 90 degree turn.
                    float step = 1f / 8;
                    int temp = (int) (v / step);
                    return step * temp;
                }
            });
            imageView.setAnimation(rotateAnimation);
        }
    }

    private void stopRotateAnim() {
        if (imageView != null) {
            imageView.clearAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRotateAnim();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotateAnim();
    }

    @Override
    public void show() {
        super.show();
        SDKLog.i("show loading...");
        try{
            // getWindow may return null. The resulting exception is caught, so show still goes on
            // to schedule the dismiss.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (autoDismiss) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked because the dialog may already have been dismissed within the
                    // minute. Each call to show posts its own delayed check.
                    if (isShowing()) {
                        SDKLog.i("loading auto dismissed");
                        dismiss();
                    }
                }
            }, AUTO_DISMISS_DELAY);
        }
    }

}
