/*
 * Writes the game's image or video bytes to a fixed-name file in a "share" folder of the app's
 * storage, then offers that file to other apps through a system chooser, using a FileProvider
 * content Uri with a read grant. getInstance must be called with the current activity before
 * shareImageTo or shareVideoTo. The activity is held only weakly, so a share made after it has
 * gone logs a warning and does nothing. The chooser is always started on the UI thread.
 */
package com.common.android.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.common.android.ads.tools.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 分享: shares the game's image or video bytes through the system chooser. The chooser is started with
 * request code {@link #REQ_CODE_SHARE}, which InternalInterfaceManager.handleActivityResult reads as
 * "share finished".
 */
public class Share {
    private static final String TAG = "Share";

    public static final int REQ_CODE_SHARE = 161;

    private static Share instance;

    private WeakReference<Activity> activityRef;

    private Share() {
    }

    public static Share getInstance(Activity activity) {
        if (instance == null) {
            instance = new Share();
        }
        // The activity is replaced on every call, even when the singleton already exists, so
        // shares start from the latest caller's activity.
        instance.activityRef = new WeakReference<>(activity);
        return instance;
    }

    /**
     * @param flag the target that the game picked; the chooser lets the user
     *             pick the app, so it is only logged
     */
    public void shareImageTo(int flag, byte[] data, String title, String desc) {
        // The name is fixed, and FileOutputStream truncates, so each image share overwrites the
        // file of the previous one.
        share(flag, data, "share_image.png", "image/*", title, desc);
    }

    public void shareVideoTo(int flag, byte[] data, String title, String desc) {
        share(flag, data, "share_video.mp4", "video/*", title, desc);
    }

    private void share(int flag, byte[] data, String fileName, String mimeType, String title, String desc) {
        // A null reference means getInstance was never called; get() returns null once the
        // activity has been collected.
        final Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || data == null || data.length == 0) {
            TLog.w(TAG, "nothing to share (activity or data missing)");
            return;
        }
        TLog.d(TAG, "share " + mimeType + ", " + data.length + " bytes, flag " + flag);

        // getExternalFilesDir returns null when external storage is not available; the app's
        // internal files directory is used then.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir = new File(dir, "share");
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            // The mkdirs result is ignored: if the folder cannot be made, the FileOutputStream
            // constructor throws FileNotFoundException, an IOException, and the catch below
            // handles it.
            dir.mkdirs();
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException e) {
            TLog.e(TAG, "cannot write " + file + ": " + e);
            // The finally block still closes the stream before the return, and no chooser is shown
            // for a file that failed to write.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        // a content Uri of the app's FileProvider, readable by the app that the user picks
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        // Without this grant the app the user picks could not open the content Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (desc != null) {
            send.putExtra(Intent.EXTRA_TEXT, desc);
        }
        final Intent chooser = Intent.createChooser(send, title != null ? title : "Share to");
        // share may be called from the game's thread, but the activity must be started on the UI
        // thread, so the start is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivityForResult(chooser, REQ_CODE_SHARE);
                } catch (Exception e) {
                    TLog.e(TAG, "share failed: " + e);
                }
            }
        });
    }
}
