package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.common.android.ads.tools.TLog;

/**
 * 遮罩: a full-screen cover with a spinner over the top activity that takes every touch while something
 * loads (a picked image is saved, an ad is about to show). Called on the UI thread.
 * Of the two ints (always -1000, 153), the first is a time-out in ms
 * after which the mask closes by itself (0 or less: none, it stays until {@link #closeMask()}), the
 * second the cover's alpha (0-255) over black.
 */
public class LockMask {
    private static final String TAG = "LockMask";

    /**
     * Not synchronized: like the rest of the class, it is used on the UI thread only.
     */
    private static LockMask instance;

    private FrameLayout maskView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutClose = new Runnable() {
        @Override
        public void run() {
            closeMask();
        }
    };

    private LockMask() {
    }

    public static LockMask getInstance() {
        if (instance == null) {
            instance = new LockMask();
        }
        return instance;
    }

    /**
     * Closes the mask first, so no cover is left on screen with nothing to remove it.
     */
    public static void destroy() {
        if (instance != null) {
            instance.closeMask();
        }
        instance = null;
    }

    public void showMask(Activity activity, int timeoutMs, int alpha) {
        if (activity == null || activity.isFinishing()) {
            TLog.w(TAG, "showMask: no activity");
            return;
        }
        // At most one mask and one pending time-out exist at a time.
        closeMask();

        FrameLayout mask = new FrameLayout(activity);
        // Clamped to 0-255. 153 gives black at 60% (153/255) opacity.
        mask.setBackgroundColor(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0));
        // Clickable plus a touch listener that returns true: every touch is consumed, so nothing
        // beneath the mask reacts.
        mask.setClickable(true);
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ProgressBar spinner = new ProgressBar(activity);
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mask.addView(spinner, spinnerParams);

        // Added to the decor view so it covers the whole window, title and action bars included.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        maskView = mask;
        if (timeoutMs > 0) {
            // The same runnable each time, so closeMask's removeCallbacks cancels it.
            handler.postDelayed(timeoutClose, timeoutMs);
        }
    }

    public void closeMask() {
        handler.removeCallbacks(timeoutClose);
        // A mask that is already detached is only forgotten.
        if (maskView != null && maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
    }
}
