/*
 * Bridges native game code to Android services: dialogs, camera and gallery photos, video
 * playback, image saving and sharing, analytics, store links and scheduled notifications. Requests
 * that touch the UI are packed into a Message with a HANDLER_* code and sent to sHandler, whose
 * handleMessage reposts the work with runOnUiThread. Results travel back to the native methods
 * through runOnGLThread runnables. init must run first, since nearly every method dereferences
 * sContext or sHandler, and the context must be a MainActivity because it is cast to one
 * throughout. photoSavePath is shared state: the take-photo and pick-photo cases set it, and
 * onActivityResult later writes the decoded bitmap to it.
 */
package com.zentalia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.common.android.utils.UDID;
import com.common.android.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalia.game.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    private static final String TAG="Rios";
    /**
     * Message.what codes dispatched by the switch in init's handler; each public request method
     * below sends exactly one of them.
     */
    public static final int HANDLER_SHOW_DIALOG = 1;
    public static final int HANDLER_SHOW_MESSAGEBOX = 2;
    public static final int HANDLER_TAKE_PHOTO = 3;
    public static final int HANDLER_PICK_PHOTO = 4;
    public static final int HANDLER_CHANGE_TAKE_PHOTO_FRAME = 5;
    public static final int HANDLER_PLAY_VIDEO = 6;

    /**
     * Created by init and null until then, so a request method called earlier throws
     * NullPointerException on sendMessage.
     */
    private static Handler sHandler = null;
    /**
     * Destination for the next photo; each take or pick request overwrites it and onActivityResult
     * reads it when saving, so a second request before the first result arrives redirects the
     * first photo to the newer path.
     */
    private static String photoSavePath; //照片保存路径

    // Simple structure to pass a message
    public static class DialogMessage {
        public String message;
        public String titile;
        public String yesButton;
        /**
         * Null when built by showMessageBox; only the HANDLER_SHOW_DIALOG case hands it to a
         * button.
         */
        public String noButton;

        public DialogMessage(String title, String msg, String yesBtn, String noBtn) {
            message = msg;
            titile = title;
            yesButton = yesBtn;
            noButton = noBtn;
        }
    }

    /**
     * Besides serving as a Context it is cast to MainActivity and Activity, so it must be that
     * activity and not an application context.
     */
    private static Context sContext = null;
    /**
     * new Handler() with no argument binds to the Looper of the calling thread and throws if that
     * thread has none, so init must run on a Looper thread; calling it again replaces both the
     * context and the handler.
     */
    public static void init(final Context context){
        Helper.sContext=context;
        Helper.sHandler=new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                final MainActivity activity=(MainActivity)context;
                // only dialog messages carry a DialogMessage, the others carry a path
                final DialogMessage dm = msg.obj instanceof DialogMessage ? (DialogMessage)msg.obj : null;
                // handleMessage runs on the Looper thread that called init; runOnUiThread still
                // moves the switch onto the UI thread, where dialogs and activity starts are
                // allowed.
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        switch (msg.what){
                        case HANDLER_SHOW_DIALOG:
                            // dm is non-null here because showDialog always stores a DialogMessage
                            // in obj; a message with this code and any other obj would throw.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Helper.sContext);
                            // Not cancelable, so back presses and outside touches cannot dismiss
                            // it; it only closes through a button, and each button reports to
                            // native.
                            builder.setCancelable(false)
                                   .setTitle(dm.titile)
                                   .setMessage(dm.message)
                                   .setPositiveButton(dm.yesButton, new DialogInterface.OnClickListener() {
                                        // which is DialogInterface.BUTTON_POSITIVE (-1) for this
                                        // button and BUTTON_NEGATIVE (-2) for the other, so native
                                        // tells yes from no by that value; the click is passed on
                                        // through runOnGLThread rather than on the UI thread.
                                        public void onClick(DialogInterface dialog, final int which) {
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeDialogOnClick(which);
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(dm.noButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, final int which) {
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeDialogOnClick(which);
                                                }
                                            });
                                        }
                                    });
                            builder.create().show();
                            break;
                        // Same as the dialog case but with only a positive button, so native only
                        // ever receives -1 from a message box.
                        case HANDLER_SHOW_MESSAGEBOX:
                            AlertDialog.Builder builderMB = new AlertDialog.Builder(Helper.sContext);
                            builderMB.setCancelable(false)
                                     .setTitle(dm.titile)
                                     .setMessage(dm.message)
                                     .setPositiveButton(dm.yesButton, new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, final int which) {
                                             activity.runOnGLThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     nativeDialogOnClick(which);
                                                 }
                                             });
                                         }
                                     });
                            builderMB.create().show();
                            break;
                        case HANDLER_TAKE_PHOTO:
                            // The bundle comes from takePhoto, and the save path is read from it
                            // under savePath.
                            Bundle bundle = msg.getData();
                            Helper.photoSavePath = bundle.getString("savePath"); //获取保存照片的路径

                            MainActivity mainActivity = (MainActivity)Helper.sContext;
                            // A missing camera or unmounted storage only shows a toast and breaks
                            // out; native gets no nativeTakePhoto call in either case.
                            if (!mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                Toast.makeText(mainActivity, "\u6444\u50cf\u5934\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            //提示SD卡无效
                            if (!Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(mainActivity, "\u4e0d\u53ef\u5199\u5165", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // MainActivity显示拍照窗口
                            mainActivity.showTakePhotoView(bundle, Helper.photoSavePath);
                            break;
                        case HANDLER_PICK_PHOTO:

                            // pickPhoto carries the path in obj, whereas takePhoto carries it in
                            // the bundle.
                            Helper.photoSavePath = (String)msg.obj; //获取保存照片的路径

                            //开启系统相册Activity
                            {
                                Activity pickActivity = (Activity)Helper.sContext;
                                Intent i = new Intent("android.intent.action.PICK",null);
                                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                                pickActivity.startActivityForResult(i, Helper.PHOTO_GALLERY);
                            }
                            break;
                        case HANDLER_CHANGE_TAKE_PHOTO_FRAME:
                            // obj holds the frame image path posted by changeTakePhotoFrame, which
                            // is handed to the activity's camera view.
                            String path = (String)msg.obj;
                            ((MainActivity)sContext).changeTakePhotoFrame(path);
                            break;
                        // The bundle built in playVideo is passed whole, so its keys are exactly
                        // what showVideoPlayer receives.
                        case HANDLER_PLAY_VIDEO:
                            ((MainActivity)sContext).showVideoPlayer(msg.getData());
                            break;
                        }
                    }
                });
            };
        };
    }




    /**
     * Lifecycle hooks with empty bodies; calling them has no effect.
     */
    public static void onPause() {
    }

    public static void onResume()
    {
    }

    public static void onStart()
    {
    }
    public static void onStop()
    {

    }

    public static void destroy()
    {

    }

    /**
     * Request codes compared in onActivityResult; PHOTO_GALLERY is the one passed to
     * startActivityForResult by the pick case.
     */
    public static final int PHOTO_GRAPH = 1;
    public static final int PHOTO_GALLERY = 2;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Native entry points; the callbacks below are invoked from runOnGLThread runnables, except on
     * copyImageToGallery's failure paths, where nativeOnImageSavedToGallery is called on the
     * calling thread.
     */
    public static native byte[] nativeGetImageData(String photoPath);
    private static native void nativeDialogOnClick(int button);
    private static native void nativePlayVideoResult(boolean bFinish);
    private static native void nativePickPhoto(boolean bSuccess);
    private static native void nativeOnImageSavedToGallery(boolean bSuccess);
    private static native void nativeTakePhoto(boolean bSuccess);




    /**
     * Bundle keys filePath, isDoRotate, btnClose, x and y form the data for showVideoPlayer; the
     * message is handled asynchronously, so this returns before playback starts.
     */
    public static void playVideo(String path,boolean bRotated,String closeImg,int closeX,int closeY){
        Message msg = new Message();
        msg.what = Helper.HANDLER_PLAY_VIDEO;

        Bundle bundle=new Bundle();
        bundle.putString("filePath", path);
        bundle.putBoolean("isDoRotate",bRotated);
        bundle.putString("btnClose", closeImg);
        bundle.putInt("x",closeX);
        bundle.putInt("y",closeY);
        msg.setData(bundle);

        Helper.sHandler.sendMessage(msg);
    }

    /**
     * The native callback runs later from the GL queue, not during this call.
     */
    public static void playVideoResult(boolean bFinish){
        final boolean isFinish=bFinish;
        ((MainActivity)sContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativePlayVideoResult(isFinish);
            }
        });
    }


    /**
     * Packs the camera view layout into one bundle under keys matching the parameter names and
     * posts HANDLER_TAKE_PHOTO. The outcome arrives later through takePhotoResult or
     * takePhotoResultByCamera2, or not at all when the handler finds no camera or unmounted
     * storage.
     */
    public static void takePhoto(boolean isFullScreen,boolean isDefaultUseFront
            ,int x,int y,float scale
            ,int previewWidth,int previewHeight
            ,float previewX,float previewY
            ,String btnTakePath,int btnTakeX,int btnTakeY
            ,String btnChangePath,int btnChangeX,int btnChangeY
            ,String btnReturnPath,int btnReturnX,int btnReturnY
            ,float bgAlpha,String bgPath,int bgX,int bgY
            ,String savePath){
        Message msg = new Message();
        msg.what = Helper.HANDLER_TAKE_PHOTO;

        Bundle bundle=new Bundle();
        //拍照配置
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putBoolean("isDefaultUseFront",isDefaultUseFront);
        bundle.putInt("x", x);
        bundle.putInt("y", y);
        bundle.putFloat("scale",scale);
        bundle.putInt("previewWidth",previewWidth);
        bundle.putInt("previewHeight",previewHeight);
        bundle.putFloat("previewX", previewX);
        bundle.putFloat("previewY",previewY);

        bundle.putString("btnTakePath", btnTakePath);
        bundle.putInt("btnTakeX", btnTakeX);
        bundle.putInt("btnTakeY",btnTakeY);

        bundle.putString("btnChangePath", btnChangePath);
        bundle.putInt("btnChangeX", btnChangeX);
        bundle.putInt("btnChangeY",btnChangeY);

        bundle.putString("btnReturnPath", btnReturnPath);
        bundle.putInt("btnReturnX", btnReturnX);
        bundle.putInt("btnReturnY",btnReturnY);

        bundle.putFloat("bgAlpha", bgAlpha);
        bundle.putString("bgPath", bgPath);
        bundle.putInt("bgX", bgX);
        bundle.putInt("bgY",bgY);
        bundle.putString("savePath",savePath);
        //拍照配置结束

        msg.obj = savePath;

        msg.setData(bundle);

        sHandler.sendMessage(msg);
    }

    /**
     * Posts the new frame path; the UI thread passes it to MainActivity.changeTakePhotoFrame.
     */
    public static void changeTakePhotoFrame(String path){
        Message msg = new Message();
        msg.what = Helper.HANDLER_CHANGE_TAKE_PHOTO_FRAME;

        msg.obj = path;
        sHandler.sendMessage(msg);
    }

    /**
     * Native gets true when data is non-null and false when it is null; the bytes themselves are
     * not forwarded.
     */
    public static void takePhotoResult(byte[] data,boolean bSuccess){
        final boolean isSuccess = data != null;

        ((MainActivity)sContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeTakePhoto(isSuccess);
            }
        });
    }

    /**
     * Passes bSuccess through unchanged to the same nativeTakePhoto callback that takePhotoResult
     * uses.
     */
    public static void takePhotoResultByCamera2(boolean bSuccess){
        final boolean isSuccess = bSuccess;

        ((MainActivity)sContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeTakePhoto(isSuccess);
            }
        });
    }

    /**
     * Only the path travels in obj; the picker opens on the UI thread and its result lands in
     * onActivityResult under PHOTO_GALLERY.
     */
    public static void pickPhoto(String fileSavePath)
    {
        Message msg = new Message();
        msg.what = Helper.HANDLER_PICK_PHOTO;
        msg.obj = fileSavePath;

        sHandler.sendMessage(msg);
    }

    /**
     * Returns a flat array: index 0 is the face count, followed by four ints per face. An
     * unreadable file returns an empty array rather than {0}, so callers must check the length
     * before reading index 0.
     */
    public static int[] detectFaceInImage(String filename) {
        int[] values = new int[0];

        //read in the source image as a bitmap

        Bitmap face = BitmapFactory.decodeFile(filename);

        if (face == null) {
            return values;
        }

        //FaceDetector works on RGB_565 bitmaps
        face = face.copy(Bitmap.Config.RGB_565, true);

        //set some constants
        final int MAX_FACES = 2;
        // Dimensions come from the RGB_565 copy, the format FaceDetector requires; the detector is
        // sized to this bitmap and capped at MAX_FACES, so at most two faces are reported.
        int width = face.getWidth();
        int height=face.getHeight();
        //create an instance of the Android FaceDetector class
        FaceDetector fd = new FaceDetector(width, height, MAX_FACES);

        //instantiate array of Face objects - what FaceDetector will use
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];

        //call findFaces
        int foundFaces = fd.findFaces(face, faces);

        Log.d(TAG, "detectFaceInImage total face[" + foundFaces + "]");

        //first entry is the face count, then x, y, width, height per face
        int[] tempList = new int[foundFaces * 4 + 1];
        // foundFaces is 0 to 2, so the array has length 1, 5 or 9; with no faces it is just {0}.
        tempList[0] = foundFaces;
        int counter = 1;
        Rect rect = null;
        //iterate over the array of found Face objects
        for (int index=0; index < foundFaces; index++) {
            //set a temporary Face reference
            FaceDetector.Face f = faces[index];
            PointF pt = new PointF();

            //create a variable to hold the distance between the eyes
            float eyeDistance = f.eyesDistance();

            //create a variable to set the mid-point
            // between the two eyes
            f.getMidPoint(pt);

            //offset used to calculate the face rectangle
            int ptY = (int)eyeDistance;

            // A square centred on the eye midpoint whose half-side is the truncated eye distance:
            // midpoint (100.4, 120.8) with eyesDistance 30.7 gives half-side 30 and Rect(70, 90,
            // 130, 150).
            rect = new Rect((int)(pt.x - ptY), (int)(pt.y - ptY), (int)(pt.x + ptY), (int)(pt.y + ptY));

            // centerX minus half the width recovers the left edge: for that rect (70+130)/2 - 60/2
            // = 70, so the face is stored as x=70, y=90, w=60, h=60.
            tempList[counter] = rect.centerX() - rect.width()/2;
            counter++;
            tempList[counter] = rect.centerY() - rect.height()/2;
            counter++;
            tempList[counter] = rect.width();
            counter++;
            tempList[counter] = rect.height();
            counter++;

        }
        return tempList;
    }

    // true once the file is written
    private static boolean saveBitmap(Bitmap bmp, String filename) {
        // Any existing file is deleted first, and the output is always PNG whatever the path's
        // extension; the quality of 100 is ignored because PNG is lossless.
        Log.e(TAG, "saveBitmap save:" + filename);
        File file = new File(filename);
        if(file.exists()){
            file.delete();
        }

        // try-with-resources closes the stream on every path; only a successful compress returns
        // true, after the flush, and a compress failure or IOException returns false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles only requestCode PHOTO_GRAPH and PHOTO_GALLERY; any other code returns without a
     * native callback. In both branches each path ends in exactly one nativePickPhoto call.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity appActivity = (MainActivity)Helper.sContext;
        // For PHOTO_GRAPH the image arrives as encoded bytes in the photo extra and is decoded
        // here; this branch reports through nativePickPhoto, the same callback as the gallery
        // branch.
        if (requestCode == PHOTO_GRAPH) {
            if (resultCode == Activity.RESULT_CANCELED) { //用户取消
                appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativePickPhoto(false);
                            }
                        });
                return;
            }

            if (data == null) {
                Log.e(TAG, "onActivityResult TakePhotoActivity data is null");

                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativePickPhoto(false);
                    }
                });
                return;
            }

            // A cancel, a missing intent, a missing extra and undecodable bytes all report false,
            // so native cannot tell a cancellation from an error.
            byte[] bdata = data.getByteArrayExtra("photo");
            if (bdata == null) {
                Log.e(TAG, "onActivityResult TakePhotoActivity bdata is null");
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativePickPhoto(false);
                    }
                });
                return;
            }

            // decodeByteArray returns null instead of throwing when it cannot decode the bytes,
            // which the check below turns into false.
            Bitmap photo = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
            if (photo == null) {
                Log.e(TAG, "onActivityResult TakePhotoActivity photo is null");
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativePickPhoto(false);
                    }
                });
                return;
            }
            //save bitmap
            final boolean saved = saveBitmap(photo, Helper.photoSavePath);
            //notify native
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // saved is false when the bitmap could not be written to photoSavePath, so
                        // native learns of write failures as well as decode failures.
                        nativePickPhoto(saved);
                    }
                });
        } else if (requestCode == PHOTO_GALLERY) {
            if (resultCode == Activity.RESULT_CANCELED) { //用户取消
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativePickPhoto(false);
                    }
                });
                return;
            }

            if (data == null) {
                Log.e(TAG, "onActivityResult PickPhotoSystem data is null");

                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativePickPhoto(false);
                    }
                });
                return;
            }

            //从系统图库中取图片bitmap
            ContentResolver resolver = Helper.sContext.getContentResolver();
            // getData is the content URI of the chosen image; getBitmap loads it at full size
            // through the resolver, and an IOException leaves photo null, which is reported below
            // as false.
            Uri originalUri = data.getData();
            Bitmap photo = null;
            try {
                photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (photo == null) {
                Log.e(TAG, "onActivityResult PickPhotoSystem photo is null");
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativePickPhoto(false);
                    }
                });
                return;
            }
            //save bitmap
            final boolean saved = saveBitmap(photo, Helper.photoSavePath);
            //notify native
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativePickPhoto(saved);
                }
            });
        }
    }

    /**
     * Start analytic service with specified API Key
     * @param apiKey
     */
    public static void flurryStartSession(String apiKey)
    {
        // Both calls use the stored context, so Helper.init must have run before a session is
        // started.
        FlurryAgent.init(sContext, apiKey);
        FlurryAgent.onStartSession(sContext);
    }

    /**
     * Stop analytic service
     */
    public static void flurryEndSession()
    {
        FlurryAgent.onEndSession(sContext);
    }

    /**
     * Null until startWithTrackId; sendScreenName and sendEvent check it and do nothing before
     * then.
     */
    private static Tracker mTracker;

    /**
     * Each call creates a new tracker and replaces the old one. Automatic activity tracking is
     * turned off, so screen views are recorded only through sendScreenName.
     */
    public static void startWithTrackId(String trackId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(sContext);
        mTracker = analytics.newTracker(trackId);
        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(false);
    }

    public static void sendScreenName(String screenName) {
        if (mTracker != null) {
            mTracker.setScreenName(screenName);
            // The screen name is set on the tracker itself, so it also applies to later hits sent
            // through it, such as events.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void sendEvent(String category, String action) {
        if(mTracker != null){
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    /**
     * Returns at once; the dialog appears later on the UI thread and the user's choice comes back
     * through nativeDialogOnClick.
     */
    public static void showDialog(String title, String message, String yesButtonTitle, String noButtonTitle) {
        Message msg = new Message();
        msg.what = Helper.HANDLER_SHOW_DIALOG;
        msg.obj = new DialogMessage(title, message, yesButtonTitle, noButtonTitle);
        sHandler.sendMessage(msg);
    }

    /**
     * Passes null for the no button, which the message-box case never reads.
     */
    public static void showMessageBox(String title, String message, String yesButtonTitle) {
        Message msg = new Message();
        msg.what = Helper.HANDLER_SHOW_MESSAGEBOX;
        msg.obj = new DialogMessage(title, message, yesButtonTitle,null);
        sHandler.sendMessage(msg);
    }

    /**
     * Copies the file byte for byte into a SalonGame folder under the public Pictures directory,
     * named from the current time to the second, then asks the media scanner to index it. The name
     * always ends in .jpg and is scanned as image/jpeg whatever the source format. Two copies made
     * in the same second share a name, so the later one overwrites the earlier.
     */
    public static void copyImageToGallery(final String filePath) {
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e("Helper.copyImageToGallery", "External storage unavailable or not writable");
            nativeOnImageSavedToGallery(false);
            return;
        }

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SalonGame");
        File file = new File(dir, "SalonGame_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");

        try {
            // If the folder cannot be created, opening the output stream throws, and the catch
            // below reports false.
            dir.mkdirs();

            try (InputStream inputStream = new BufferedInputStream(new FileInputStream(new File(filePath)));
                 OutputStream os = new FileOutputStream(file)) {

                // The buffer length is whatever available() reports once the stream is open, and a
                // single read is made into it.
                byte[] bytes = new byte[inputStream.available()];

                inputStream.read(bytes);

                os.write(bytes);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();

            nativeOnImageSavedToGallery(false);

            return;
        }

        // scanFile runs asynchronously with no completion callback, so success is reported to
        // native before the scan finishes.
        MediaScannerConnection.scanFile(sContext, new String[] {file.getPath()}, new String[] {"image/jpeg"}, null);
        ((MainActivity)sContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnImageSavedToGallery(true);
            }
        });
    }

    /**
     * Copies the image into the app's own external Pictures/SalonGame folder as
     * SalonGame_share.jpg, overwriting the previous share, then offers it through a chooser with a
     * read grant on the content URI. Storage or copy failures only log and return; sharing has no
     * native callback.
     */
    public static void shareImage(final String fileUrl){
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e("Helper.copyImageToGallery", "External storage unavailable or not writable");
            return;
        }

        File dir = new File(sContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SalonGame");
        File file = new File(dir, "SalonGame_share.jpg");

        try {
            dir.mkdirs();

            try (InputStream inputStream = new BufferedInputStream(new FileInputStream(new File(fileUrl)));
                 OutputStream os = new FileOutputStream(file)) {

                byte[] bytes = new byte[inputStream.available()];

                inputStream.read(bytes);

                os.write(bytes);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return;
        }

        final Intent share = new Intent(Intent.ACTION_SEND);
        // If the copy left no file, the intent goes out with no type or stream and the chooser
        // still opens.
        if (fileUrl != null && file.isFile()) {
            share.setType("image/jpg");
            // getUriForFile throws IllegalArgumentException unless the manifest declares a
            // FileProvider with the authority packageName + .fileprovider whose paths cover this
            // folder.
            Uri uri = FileProvider.getUriForFile(sContext, sContext.getPackageName() + ".fileprovider", file);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        ((MainActivity)sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starting the chooser is done on the UI thread, hence the hop through
                // runOnUiThread.
                sContext.startActivity(Intent.createChooser(share, "Share to"));
            }
        });
    }

    /**
     * Open given URL in external browser
     * @param url
     */
    public static void openURL(final String url) {
        Log.d("Helper.openURL", "open URL " + url);


        ((MainActivity)sContext).runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // Any failure here, such as no app able to view the parsed URI, is caught and
                    // shown as a dialog through MainActivity.showDialog instead of escaping the
                    // runnable.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    sContext.startActivity(i);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                    final String message = "Failed to open URL: " + url;

                    ((MainActivity)sContext).showDialog("Oops!", message);
                }
            }
        });
    }

    /**
     * Reads the application-level meta-data bundle; any value type is turned into text with
     * toString, and a missing key or a NameNotFoundException gives null.
     */
    public static String getMetaData(String name) {
        PackageManager packageManager = sContext.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.get(name);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return value == null ? null : value.toString();
    }

    public static String getMoreGamesURL() {
        // Get Bundle ID from meta data
        String metaDataBundleId = Helper.getMetaData("Bundle_Id");

        if (metaDataBundleId == null) return null;

        String baseURL = null;
        String gameId = null;
        try {
            // Construct service base URL
            baseURL = String.format("https://services.%s.%s",
                    metaDataBundleId.substring(metaDataBundleId.indexOf(".") + 1, metaDataBundleId.lastIndexOf(".")),
                    metaDataBundleId.substring(0, metaDataBundleId.indexOf(".")));

            gameId = metaDataBundleId.substring(metaDataBundleId.lastIndexOf(".") + 1);   // substr
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }

        final Configuration configuration = sContext.getResources().getConfiguration();

        // Get language
        String language = configuration.locale.getLanguage();

        // Get udid
        String udid = UDID.getUDID(sContext);

        // Get model
        String model = Utils.replaceSpecialSign(Build.MODEL);

        // Get system version
        String sysVer = Build.VERSION.RELEASE;

        // Get bundle version
        String bundleVer;
        try
        {
            // versionName of the installed package fills bundleVer; a NameNotFoundException makes
            // the whole URL null.
            bundleVer = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();

            return null;
        }

        // Format the more games url
        String url = String.format("%s/more/%s/%s/%s/?model=%s&sysVer=%s&bundleVer=%s&bundleID=%s",
                baseURL, gameId, language, udid, model, sysVer, bundleVer, metaDataBundleId);

        Log.d("Helper.getMoreGamesURL", url);

        // Yields base/more/gameId/language/udid/ with model, sysVer, bundleVer and bundleID as
        // query parameters; only model passes through Utils.replaceSpecialSign, and the other
        // values are inserted as they are.
        return url;
    }

    /**
     * Rate us on Google Play
     */
    public static void rateUsGP() {
        ((MainActivity)sContext).runOnUiThread(new Runnable()
        {
            // Tries the market: scheme first, and openAppMarket falls back to the web listing when
            // nothing handles it.
            public void run()
            {
                final String appPackageName = sContext.getPackageName(); // getPackageName() from Context or Activity object

                Helper.openAppMarket("market://details?id=" + appPackageName, "http://play.google.com/store/apps/details?id=" + appPackageName);
            }
        });
    }

    public static void rateUsAmazon() {
        ((MainActivity)sContext).runOnUiThread(new Runnable()
        {
            // Same pattern as rateUsGP, using the amzn: scheme and its web listing as the
            // fallback.
            public void run()
            {
                final String appPackageName = sContext.getPackageName(); // getPackageName() from Context or Activity object

                Helper.openAppMarket("amzn://apps/android?p=" + appPackageName, "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName);
            }
        });
    }

    /**
     * Builds a JSON description and passes its string form to Cocos2dxAlarmManager.alarmNotify. A
     * recurring value of zero or less sets tag once and no interval; a positive one is stored as
     * intervalAtMillis. ticker and text both carry the message, and delayTime is stored as
     * triggerOffset. A JSONException skips the alarm call, since that call is inside the try.
     */
    public static void addNoticfy(String title, String message, int delayTime, String noticfiyId, int recurring) {
        JSONObject content = new JSONObject();
        try {
            content.put("ticker", message);
            content.put("title", title);
            content.put("text", message);
            if(recurring <= 0) {
                content.put("tag", "once");
            }else {
                content.put("intervalAtMillis", recurring);
            }
            content.put("triggerOffset", delayTime);
            content.put("id", noticfiyId);
            content.put("packageName", sContext.getPackageName());
            Cocos2dxAlarmManager.alarmNotify(sContext, content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeNoticfy(String noticfiyId){
        // Parsing happens before the try, so a non-numeric id throws NumberFormatException to the
        // caller rather than being caught here.
        int cancelId = Integer.valueOf(noticfiyId);
        try {
            Cocos2dxAlarmManager.cancelNotify(sContext, cancelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first intent targets the store app; when no activity handles it, the
     * ActivityNotFoundException is caught and the web URL is opened instead, without the extra
     * flags. The fallback call sits outside the try, so if nothing handles it either, its
     * exception reaches the caller.
     */
    public static void openAppMarket(String market, String url) {
        Uri marketUri = Uri.parse(market);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            sContext.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

}
