package com.zentalia.game;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.common.android.ads.tools.TLog;
import com.zentalia.common.Helper;

import java.io.File;

/**
 * 播放影片: a full-screen overlay that plays filePath, with a close button; made on the UI thread, it puts itself
 * on screen, plays, and removes itself when done, telling the callback once: true when the video played to its
 * end, false when closed with the button or when it could not be played.
 * filePath is a file when one exists there, else an asset path;
 * isDoRotate turns the picture 90 degrees clockwise so a landscape video fills the portrait screen;
 * the close image is loaded with Helper.nativeGetImageData and, like the camera overlay's buttons, drawn at
 * density 420 and placed at (btnCloseX, btnCloseY) scaled by densityDpi / 420.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoPlayer";
    private static final int DEFAULT_DENSITY_DPI = 420;

    private final Activity mActivity;
    private final VideoPlayerCallbackHandler mCallback;
    private final FrameLayout mLayout;
    private MediaPlayer mPlayer = new MediaPlayer();
    private Surface mSurface = null;
    private boolean mFinished = false;

    public VideoPlayer(Activity activity, String filePath, boolean isDoRotate, String btnClosePath,
                       int btnCloseX, int btnCloseY, VideoPlayerCallbackHandler cb) {
        mActivity = activity;
        mCallback = cb;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: at densityDpi 480, rateScale is 480 / 420 ≈ 1.143, so a close button at x 100
        // is placed at x 114.3 px.
        float rateScale = (float) dm.densityDpi / DEFAULT_DENSITY_DPI;

        mLayout = new FrameLayout(activity);
        mLayout.setBackgroundColor(Color.BLACK);
        mLayout.setClickable(true); // the game under the overlay gets no touches

        TextureView video = new TextureView(activity);
        FrameLayout.LayoutParams videoParams;
        if (isDoRotate) {
            // Width and height are swapped and the view is then rotated about its centre. On a
            // 1080x1920 screen, the 1920x1080 view turned 90 degrees covers the whole screen.
            videoParams = new FrameLayout.LayoutParams(dm.heightPixels, dm.widthPixels, Gravity.CENTER);
            video.setRotation(90);
        } else {
            videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        }
        video.setSurfaceTextureListener(this);
        mLayout.addView(video, videoParams);

        // With no path or no decodable image there is no close button, and the video can then only
        // end by finishing or failing.
        byte[] imgData = btnClosePath == null ? null : Helper.nativeGetImageData(btnClosePath);
        Bitmap closeImg = imgData == null ? null : BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        if (closeImg != null) {
            // Marking the bitmap as 420 dpi makes it scale by densityDpi / 420, the same as its
            // position.
            closeImg.setDensity(DEFAULT_DENSITY_DPI);
            ImageButton close = new ImageButton(activity);
            close.setImageBitmap(closeImg);
            close.setBackgroundColor(Color.TRANSPARENT);
            close.setX(btnCloseX * rateScale);
            close.setY(btnCloseY * rateScale);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish(false);
                }
            });
            mLayout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            TLog.w(TAG, "no close button image [" + btnClosePath + "]");
        }

        // addContentView puts the overlay above the game's existing content view.
        activity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A prepare that completes after the overlay was closed does not start playback.
                if (!mFinished) mp.start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(true);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                TLog.e(TAG, "play error " + what + "/" + extra);
                finish(false);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion and the callback fires once with false.
                return true;
            }
        });
        try {
            // A null path goes to openFd, which throws, and the overlay then closes with false.
            if (filePath != null && new File(filePath).isFile()) {
                mPlayer.setDataSource(filePath);
            } else {
                AssetFileDescriptor afd = activity.getAssets().openFd(filePath);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer may have the descriptor closed as soon as setDataSource returns.
                afd.close();
            }
            // the picture joins when the surface exists; the playing does not wait for it
            mPlayer.prepareAsync();
        } catch (Exception e) {
            TLog.e(TAG, "can not play [" + filePath + "]: " + e);
            // Posted rather than called, so the callback never runs inside the constructor, before
            // the caller holds this object.
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    finish(false);
                }
            });
        }
    }

    private void finish(boolean isNormalComplete) {
        // The close button, completion and errors can all arrive; only the first one counts.
        if (mFinished) return;
        mFinished = true;
        mPlayer.release();
        mPlayer = null;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        ViewGroup parent = (ViewGroup) mLayout.getParent();
        if (parent != null) parent.removeView(mLayout);
        // The callback comes last, after the player is released and the overlay is off screen.
        mCallback.onCompletion(isNormalComplete);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // After finish, mPlayer is null and a late surface is ignored.
        if (mFinished) return;
        mSurface = new Surface(surfaceTexture);
        mPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is null once finish has run. The surface is detached from the player before
        // it is released.
        if (mPlayer != null) mPlayer.setSurface(null);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the view release its SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
