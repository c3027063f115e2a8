/*
 * Shows a camera preview on a SurfaceView and saves a photo, through the old
 * android.hardware.Camera API. The camera opens only while the surface exists: surfaceCreated
 * opens it, surfaceDestroyed releases it, and setupCameraAndHolder reopens it after a pause.
 * takePhoto takes a picture, restarts the preview, and writes the file on a new thread, which then
 * sends the result to the handler. writeImage is also used by CameraTextureView.
 */
package com.zentalia.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.android.ads.tools.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 摄像头预览 (Android 5.0 以下, android.hardware.Camera on a SurfaceView): opens the front or back camera once
 * its surface exists, previews, switches camera, takes a photo into the given file, then tells the handler
 * {@link #PHOTO_SAVE_SUCCESS} or {@link #PHOTO_SAVE_FAIL}.
 * The file is JPEG when its path ends in .jpg/.jpeg (the camera's own bytes), else PNG.
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraSurfaceView";
    /**
     * Same values as CameraTextureView's, so one handler can serve either view.
     */
    static final int PHOTO_SAVE_SUCCESS = 1; // 照片已保存
    static final int PHOTO_SAVE_FAIL = 2;    // 照片保存失败

    private final String mSavePath;
    private final Handler mHandler;
    private boolean mUseFront;
    /**
     * The side actually opened, which differs from mUseFront when the wanted side is missing.
     */
    private boolean mIsFront = false;
    private Camera mCamera = null;
    /**
     * True only between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs the holder's
     * surface.
     */
    private boolean mSurfaceReady = false;
    /**
     * Set while a picture is pending so that only one capture runs at a time.
     */
    private boolean mTaking = false;

    public CameraSurfaceView(Context context, String savePath, Handler handler, boolean isDefaultUseFront) {
        super(context);
        mSavePath = savePath;
        mHandler = handler;
        mUseFront = isDefaultUseFront;
        getHolder().addCallback(this);
    }

    /** After a pause: reopen the camera and preview. */
    public void setupCameraAndHolder() {
        // Before the surface exists, surfaceCreated does the opening instead.
        if (mSurfaceReady) openCamera();
    }

    /** Stop the preview and release the camera; an already released camera is fine. */
    public void releaseCamera() {
        // Cleared here so takePhoto works again after a release; the pending callback is dropped
        // by its camera check.
        mTaking = false;
        if (mCamera == null) return;
        // stopPreview can throw when the preview never started, and the release below must still
        // run.
        try {
            mCamera.stopPreview();
        } catch (RuntimeException ignored) {
        }
        mCamera.release();
        mCamera = null;
    }

    public boolean isFrontCamera() {
        return mIsFront;
    }

    // 切换摄像头
    public void changeCamera() {
        // Flips from the side shown, not the side asked for: if front was asked but only a back
        // camera exists, mIsFront is false, so the next switch asks for front again.
        mUseFront = !mIsFront;
        releaseCamera();
        if (mSurfaceReady) openCamera();
    }

    // 拍照
    public void takePhoto() {
        // A second tap while a capture is pending is ignored, and no message is sent for it.
        if (mTaking) return;
        if (mCamera == null) {
            mHandler.sendEmptyMessage(PHOTO_SAVE_FAIL);
            return;
        }
        mTaking = true;
        // Kept so the callback can tell whether this camera is still the open one.
        final Camera camera = mCamera;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera c) {
                    if (camera != mCamera) return; // released meanwhile
                    mTaking = false;
                    try {
                        // The preview stops after takePicture; restarting it keeps the view live.
                        camera.startPreview();
                    } catch (RuntimeException ignored) {
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The message is sent from the save thread; the handler delivers it on
                            // its own looper.
                            mHandler.sendEmptyMessage(writeJpeg(data, mSavePath) ? PHOTO_SAVE_SUCCESS : PHOTO_SAVE_FAIL);
                        }
                    }, "CameraSurfaceView-save").start();
                }
            });
        } catch (RuntimeException e) {
            TLog.e(TAG, "takePicture failed: " + e);
            mTaking = false;
            // Failing to start the capture still reports FAIL, so the caller gets a result.
            mHandler.sendEmptyMessage(PHOTO_SAVE_FAIL);
        }
    }

    private void openCamera() {
        if (mCamera != null) return;
        int wanted = mUseFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            TLog.e(TAG, "openCamera: no camera");
            return;
        }
        // Camera 0 is used when no camera faces the wanted side.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        // Read again for the chosen id, because after the loop info holds the last index checked,
        // which may not be id.
        Camera.getCameraInfo(id, info);
        try {
            mCamera = Camera.open(id);
            // Example: a front sensor at 270 gives (360 - 270) % 360 = 90; a back sensor at 90 is
            // set to 90 as it is.
            mIsFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // portrait game: the sensor's image turned upright (front camera mirrored)
            mCamera.setDisplayOrientation(mIsFront ? (360 - info.orientation % 360) % 360 : info.orientation);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            TLog.e(TAG, "openCamera failed: " + e);
            // Frees a half-opened camera, so that a later openCamera can try again.
            releaseCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The camera must not keep drawing to a surface that is gone.
        releaseCamera();
    }

    private static boolean isJpegPath(String path) {
        // Lower-cased so "IMG.JPG" counts as JPEG.
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg");
    }

    // the camera's JPEG bytes, as they are for a .jpg path, else re-encoded
    static boolean writeJpeg(byte[] data, String path) {
        // Empty data or a null path saves nothing and reports failure.
        if (data == null || data.length == 0 || path == null) return false;
        // For a JPEG path the camera's bytes are written unchanged, with no decode or re-encode.
        if (isJpegPath(path)) {
            File dir = new File(path).getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            try (OutputStream os = new FileOutputStream(new File(path))) {
                os.write(data);
                return true;
            } catch (IOException e) {
                TLog.e(TAG, "save photo failed: " + e);
                return false;
            }
        }
        // decodeByteArray returns null for bytes it cannot decode, which reports failure.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap != null && writeImage(bitmap, path);
    }

    // 保存照片: JPEG for a .jpg/.jpeg path, else PNG
    static boolean writeImage(Bitmap bitmap, String path) {
        if (path == null) return false;
        File file = new File(path);
        File dir = file.getParentFile();
        // The result of mkdirs is not checked; a missing folder shows up as an IOException when
        // the file is opened.
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; 95 applies only to JPEG.
            boolean ok = isJpegPath(path)
                    ? bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)
                    : bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            TLog.d(TAG, "save photo [" + path + "] " + ok);
            return ok;
        } catch (IOException e) {
            TLog.e(TAG, "save photo failed: " + e);
            return false;
        }
    }
}
