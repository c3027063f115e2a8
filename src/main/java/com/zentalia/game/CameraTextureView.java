/*
 * Shows a camera preview on a TextureView through Camera2 and saves the shown frame as a photo.
 * The camera opens once the texture is available and the view is started, then it creates a
 * capture session with a repeating preview request. Opening, configuring and closing all happen on
 * the main looper, and mGeneration ties each callback to the open that made it, so callbacks of a
 * camera that was closed in the meantime shut down what they bring. takePhoto copies the view's
 * current frame and writes it through CameraSurfaceView.writeImage on a new thread.
 */
package com.zentalia.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.common.android.ads.tools.TLog;

import java.util.Arrays;

/**
 * 摄像头 TextureView 预览 (Android 5.0 以上, Camera2): opens the front or back camera once its surface exists,
 * previews, switches camera, takes a photo into the given file, then tells the handler
 * {@link #PHOTO_SAVE_SUCCESS} or {@link #PHOTO_SAVE_FAIL}.
 * The photo is the frame the preview shows (the view's size, what the game's frame is
 * drawn over), written as JPEG when the path ends in .jpg/.jpeg, else PNG (as the gallery pick writes).
 * Camera callbacks run on the UI thread; only the file is written on a thread of its own.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "CameraTextureView";
    static final int PHOTO_SAVE_SUCCESS = 1; // 照片已保存
    static final int PHOTO_SAVE_FAIL = 2;    // 照片保存失败

    private final String mSavePath;
    private final Handler mHandler;
    /**
     * Camera callbacks and the mSaving reset run on this handler, so the fields are only changed
     * on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CameraManager mCameraManager;
    private boolean mUseFront;
    /**
     * Set before the open request, because choosePreviewSize reads it.
     */
    private String mCameraId = null;
    private boolean mIsFront = false;
    private CameraDevice mCameraDevice = null;
    private CameraCaptureSession mSession = null;
    private Surface mPreviewSurface = null;
    private int mGeneration = 0;      // bumped at each open/close: callbacks of an older camera are dropped
    private boolean mStarted = true;  // between viewStart and viewEnd
    /**
     * Once set by close, viewStart, changeCamera and takePhoto do nothing; nothing clears it.
     */
    private boolean mClosed = false;
    /**
     * True from the start of a save until the main thread handles its reset.
     */
    private boolean mSaving = false;

    public CameraTextureView(Context context, String savePath, Handler handler, boolean isDefaultUseFront) {
        super(context);
        mSavePath = savePath;
        mHandler = handler;
        mUseFront = isDefaultUseFront;
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        setSurfaceTextureListener(this);
    }

    /** After a pause: reopen the camera and preview. */
    public void viewStart() {
        if (mClosed) return;
        mStarted = true;
        openCamera();
    }

    /** Pause: stop the preview and release the camera. */
    public void viewEnd() {
        // Clearing mStarted keeps onSurfaceTextureAvailable from reopening the camera while
        // paused.
        mStarted = false;
        closeCamera();
    }

    /** Final teardown when the view is removed. */
    public void close() {
        mClosed = true;
        viewEnd();
    }

    public boolean isFrontCamera() {
        return mIsFront;
    }

    // 切换摄像头
    public void changeCamera() {
        if (mClosed) return;
        // Flips from the side shown, as in CameraSurfaceView: with only a back camera, each switch
        // asks for front again.
        mUseFront = !mIsFront;
        closeCamera();
        // If the texture is not available yet, openCamera returns, and onSurfaceTextureAvailable
        // opens the camera later.
        openCamera();
    }

    // 拍照: the preview's frame, written to mSavePath off the UI thread
    public void takePhoto() {
        // A tap while a save runs is ignored, with no message.
        if (mClosed || mSaving) return;
        // mSession is set only once the current session is configured; getBitmap copies the frame
        // the view shows, at the view's size.
        final Bitmap photo = mSession != null ? getBitmap() : null;
        if (photo == null) {
            TLog.e(TAG, "takePhoto: no preview to take the photo from");
            mHandler.sendEmptyMessage(PHOTO_SAVE_FAIL);
            return;
        }
        mSaving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = CameraSurfaceView.writeImage(photo, mSavePath);
                // The copy is not used after the write, so its pixels are freed here.
                photo.recycle();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset on the main thread, where takePhoto reads the flag.
                        mSaving = false;
                    }
                });
                // Sent from the save thread; the handler delivers it on its own looper.
                mHandler.sendEmptyMessage(saved ? PHOTO_SAVE_SUCCESS : PHOTO_SAVE_FAIL);
            }
        }, "CameraTextureView-save").start();
    }

    private String chooseCamera(boolean front) throws CameraAccessException {
        int wanted = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        String[] ids = mCameraManager.getCameraIdList();
        for (String id : ids) {
            Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted) return id;
        }
        // the asked side is missing: the first camera there is
        return ids.length > 0 ? ids[0] : null;
    }

    private void openCamera() {
        // isAvailable is true once the texture exists; a non-null device means a camera is already
        // open.
        if (mClosed || !mStarted || !isAvailable() || mCameraDevice != null) return;
        // Runtime permissions exist from API 23; without this one, opening the camera throws
        // SecurityException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            TLog.e(TAG, "openCamera: CAMERA permission not granted");
            return;
        }
        try {
            String id = chooseCamera(mUseFront);
            if (id == null) {
                TLog.e(TAG, "openCamera: no camera");
                return;
            }
            Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            mCameraId = id;
            // Taken from the chosen camera, so it is false when the fallback picked a camera that
            // faces the other side.
            mIsFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            // Example: this open gets generation 1; if closeCamera runs before onOpened,
            // mGeneration becomes 2, and onOpened then closes the device instead of keeping it.
            final int generation = ++mGeneration;
            TLog.d(TAG, "openCamera id[" + id + "] front[" + mIsFront + "]");
            mCameraManager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    if (generation != mGeneration) {
                        // A stale device is closed here because closeCamera ran before it was
                        // stored and could not reach it.
                        camera.close();
                        return;
                    }
                    mCameraDevice = camera;
                    startPreview(generation);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    // Only the current device resets the view's state; a stale one is just closed.
                    if (mCameraDevice == camera) closeCamera();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    TLog.e(TAG, "camera error " + error);
                    camera.close();
                    if (mCameraDevice == camera) closeCamera();
                }
            }, mMainHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            // A failed open leaves mCameraDevice null, so a later viewStart or surface callback
            // can try again.
            TLog.e(TAG, "openCamera failed: " + e);
        }
    }

    private void startPreview(final int generation) {
        try {
            SurfaceTexture texture = getSurfaceTexture();
            Size size = choosePreviewSize();
            // Set before the Surface is made, so the camera fills buffers of this size; with null
            // the texture keeps its default size.
            if (size != null) texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            // Kept so closeCamera can release it.
            mPreviewSurface = new Surface(texture);
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(mPreviewSurface);
            mCameraDevice.createCaptureSession(Arrays.asList(mPreviewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera was closed or switched while the session was configuring, so this
                    // session is not used.
                    if (generation != mGeneration) {
                        session.close();
                        return;
                    }
                    mSession = session;
                    try {
                        // A repeating request with no capture callback keeps frames flowing until
                        // the session closes.
                        session.setRepeatingRequest(builder.build(), null, mMainHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        TLog.e(TAG, "preview failed: " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // mSession stays null, so takePhoto reports FAIL.
                    TLog.e(TAG, "preview session failed");
                }
            }, mMainHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            TLog.e(TAG, "startPreview failed: " + e);
        }
    }

    // the output size nearest the view's shape (sensor sizes are landscape), at most 1920x1080
    private Size choosePreviewSize() {
        try {
            StreamConfigurationMap map = mCameraManager.getCameraCharacteristics(mCameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
            if (sizes == null || sizes.length == 0 || getWidth() <= 0 || getHeight() <= 0) return null;
            // The view's long side over its short side, so portrait and landscape compare alike:
            // 1080x1920 gives 1.78.
            float viewRatio = (float) Math.max(getWidth(), getHeight()) / Math.min(getWidth(), getHeight());
            float minDiff = Float.MAX_VALUE;
            for (Size s : sizes) {
                // First pass: the smallest shape difference among sizes of at most 1920x1080
                // pixels.
                if (s.getWidth() * s.getHeight() <= 1920 * 1080) minDiff = Math.min(minDiff, ratioDiff(s, viewRatio));
            }
            Size best = null;
            for (Size s : sizes) {
                // Second pass keeps sizes within 0.01 of that best difference. If every size is
                // larger than 1920x1080, none is kept and the result is null.
                if (s.getWidth() * s.getHeight() > 1920 * 1080 || ratioDiff(s, viewRatio) > minDiff + 0.01f) continue;
                // Among those, the largest area wins. For a 1.78 view with 1920x1080, 1280x720 and
                // 1440x1080 on offer, 1920x1080 and 1280x720 both differ by 0, and 1920x1080 is
                // chosen.
                if (best == null || s.getWidth() * s.getHeight() > best.getWidth() * best.getHeight()) best = s;
            }
            return best;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return null;
        }
    }

    private static float ratioDiff(Size s, float ratio) {
        return Math.abs((float) Math.max(s.getWidth(), s.getHeight()) / Math.min(s.getWidth(), s.getHeight()) - ratio);
    }

    private void closeCamera() {
        // Bumped first, so any open or configure callback still in flight sees an old generation
        // and closes what it brings.
        mGeneration++;
        if (mSession != null) {
            try {
                // Closing a session whose device is already gone can throw; the rest of the
                // teardown must still run.
                mSession.close();
            } catch (IllegalStateException ignored) {
            }
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mPreviewSurface != null) {
            // Released last, after the session that draws into it is closed.
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first time the texture exists, or again after it was destroyed; openCamera still
        // checks mStarted and mClosed.
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
