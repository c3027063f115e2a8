/*
 * Hosts a native Lua game engine and layers Android views on top of it. At startup it shows a
 * launch image for two seconds, copies the bundled asset package into internal storage when the
 * install is newer than the last copy, and initializes the SDK. Lifecycle callbacks go both to
 * Helper and out as broadcasts. showTakePhotoView builds a camera overlay from a config Bundle,
 * picking a TextureView or SurfaceView preview by API level. Photo-save results come back through
 * MsgHandler, and removeTakePhotoView tears the overlay down and reports the outcome to Helper;
 * the shared state is _takePhotoLayout, the two camera fields and _cameraTextViewPhotoSaved.
 */
package com.zentalia.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.utils.MkSDK;
import com.zentalia.common.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

// 主函数入口
public class MainActivity extends GZCocos2dxActivity{
    /**
     * Serves as the density stamped on decoded bitmaps and as the divisor for rateScale. For
     * example, a 560 dpi screen gives 560 / 420 ≈ 1.333, so a config x of 300 becomes 400 px.
     */
    private final static int DEFAULT_DENSITY_DPI = 420; // 默认 DPI，用于计算图片显示大小的比率
    private final static String LOG_TAG = "Rios";
    private final static String PAK_VERSION = "RiosPAKVersion";
    private final static int REQUEST_CAMERA_RESULT = 1;

    /**
     * Static so getAndroidPlatformCode works without an instance. It reads 0 until initAdsdk has
     * run in onCreate.
     */
    static int androidPlatform;
    private RelativeLayout _takePhotoLayout = null; // 拍照场景层
    private CameraSurfaceView _cameraSurfaceView = null; // 摄像头预览
    private CameraTextureView _cameraTextureView = null; // 摄像头 TextureView 预览
    /**
     * Reset to false on every overlay button press and set true only in saveImageSuccessCallback.
     * removeTakePhotoView reports it on the TextureView path.
     */
    private boolean _cameraTextViewPhotoSaved; // TextureView 保存照片成功的标识
    private ImageView _takePhotoFrame = null; // 拍照边框
    private RelativeLayout _backgroundLayout = null; // 默认背景场景
    static {
        // Runs when the class is loaded, before any instance exists, so the native library is in
        // place before onCreate and the engine view need it.
        System.loadLibrary("cocos2dlua");
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.init(this);
        // The launch image is laid over the content that super.onCreate set up. The timer below
        // removes it after 2000 ms.
        addBackground();
        // Runs synchronously on the UI thread, so the package copy has finished before the SDK is
        // initialized.
        checkPAK();
        this.initAdsdk();

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); // one shot: its thread ends
                // The TimerTask runs on the timer's own thread, but view removal must happen on
                // the UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { MainActivity.this.removeBackground(); }
                });
            }
        };
        timer.schedule(task, 2000);
        Log.i("Rios","Main Activity Created.");
    }

    /**
     * The stored value is the package's lastUpdateTime at the last successful copy. On a first
     * install the stored value is 0, so the copy runs; after an app update lastUpdateTime grows
     * past it and the copy runs again; otherwise nothing is copied. If either lookup throws, the
     * values stay 0 and the copy still runs, recording 0.
     */
    private void checkPAK() {
        long version = 0;
        long currentVersion = 0;
        try {
            version = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getLong(PAK_VERSION, 0);
            String pakageName = getPackageName();
            currentVersion = getPackageManager().getPackageInfo(pakageName, 0).lastUpdateTime;
        } catch (Exception e) { 
            e.printStackTrace(); 
        }
        Log.i("Rios","--- lastVersion [" + version + "],currentVersion[" + currentVersion + "]");
        if(version == 0 || currentVersion > version) {
            String path = getContext().getFilesDir().getAbsolutePath();
            copyPAK(getContext(), "assets.pak", path, "assets.pak", currentVersion);
        }
    }
    
    private void initAdsdk() {
        // initSDK must run first so MkSDK.getInstance() has a configured instance for preProcess.
        this.initSDK();
        MkSDK.getInstance().preProcess(this);

        int code = MkSDK.getPlatformCode(this);
        setAndroidPlatformCode(code);
    }

    private void initSDK() {
        MkSDK.init(new MkSDK.Builder(getApplicationContext())
            .setApplication(getApplication())
            .appPlatform(AppPlateform.COCOS2DX)
            .appStoreCode(MkSDK.getPlatformCode(this))
            .checkNetwork(true)
            .needShowNetwrokCheckingProgress(false)
            .debugMode(MkSDK.getDebugMode(this))
            .needDataSync(false)
            .needIAP(true)
            .enableRemoteConfig(true)
            .enableAdsEvent(false));
    }

    /**
     * Written only from initAdsdk in the shown code. Being static, the value outlives any single
     * activity instance.
     */
    public static void setAndroidPlatformCode(int code) {
        androidPlatform = code;
    }

    public static int getAndroidPlatformCode() {
        return androidPlatform;
    }

    /**
     * Overwrites destPath/destFile with the asset's bytes. mkdir creates only the last missing
     * directory level. The version is stored only after both streams close without an exception,
     * so a copy that fails part way leaves the old version and is retried on the next launch.
     */
    public void copyPAK(Context context, String sourcePath, String destPath, String destFile, long lastUpdateTime) {
        String dstPathFile = destPath + "/" + destFile;

        File outDir = new File(destPath);
        if (!outDir.exists()) { outDir.mkdir(); }

        try {
            InputStream is = context.getResources().getAssets().open(sourcePath);
            FileOutputStream fos = new FileOutputStream(dstPathFile);
            // 从 is 中读取字节，放到缓冲区buf
            byte[] buf = new byte[7*1024];
            int len;
            // read returns -1 at the end of the stream; the > 0 test also ends the loop on a
            // 0-byte read.
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();
            is.close();
            // apply() writes the preference asynchronously; the in-memory value is visible at once
            // to the next checkPAK.
            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putLong(PAK_VERSION, lastUpdateTime).apply();
            Log.i("Rios","--- set PAK_VERSION [" + lastUpdateTime + "]");
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Resolves the launch drawable by name at run time. CENTER_CROP fills the whole screen,
     * cropping rather than distorting the image.
     */
    private void addBackground() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramsBackground= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(paramsBackground);

        int bgResId = getResources().getIdentifier("@drawable/launch_image_portrait", null, getPackageName());
        Drawable bg = getResources().getDrawable(bgResId);
        ImageView bgImg = new ImageView(this);
        bgImg.setImageDrawable(bg);
        bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams paramsBg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        bgImg.setLayoutParams(paramsBg);
        layout.addView(bgImg);
        addContentView(layout, paramsBackground);
        _backgroundLayout = layout;
    }

    private void removeBackground() {
        // Guards against the timer firing when addBackground never stored a layout.
        if (_backgroundLayout == null) return;
        ((ViewGroup)(_backgroundLayout.getParent())).removeView(_backgroundLayout);
    }

    /**
     * The engine calls this to obtain its GL surface; returning the Lua subclass ties rendering to
     * the loaded Lua runtime.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // LuaView
        return new LuaGLSurfaceView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Helper.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.onResume();
        // Each stage is broadcast under the same action, with the stage name in the "life_circle"
        // extra.
        Intent intent = new Intent("com.ssc.broadcast.life_cricle");
        intent.putExtra("life_circle", "onResume");
        sendBroadcast(intent);
        // Reopens the camera that onPause released, so an open photo overlay keeps previewing
        // after the activity returns.
        if (_cameraSurfaceView != null) {
             _cameraSurfaceView.setupCameraAndHolder();
        }
        if (_cameraTextureView != null) {
            _cameraTextureView.viewStart();
       }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Helper.onPause();
        Intent intent = new Intent("com.ssc.broadcast.life_cricle");
        intent.putExtra("life_circle", "onPause");
        sendBroadcast(intent);
        // Frees the camera while paused so other apps can use it; onResume reacquires it.
        if (_cameraSurfaceView != null) {
             _cameraSurfaceView.releaseCamera();
        }
        if (_cameraTextureView != null) {
            _cameraTextureView.viewEnd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Helper.onStart();
        Intent intent = new Intent("com.ssc.broadcast.life_cricle");
        intent.putExtra("life_circle", "onStart");
        sendBroadcast(intent);
        Log.i("Rios","Main Activity onStart");
    }

    @Override
    protected void onStop() {
        // Helper and the broadcast are notified before super.onStop, the reverse of onStart, where
        // super runs first.
        Helper.onStop();
        Intent intent = new Intent("com.ssc.broadcast.life_cricle");
        intent.putExtra("life_circle", "onStop");
        sendBroadcast(intent);
        super.onStop();
    }

    @Override
    public boolean getDebugMode() {
        boolean debugMode = false;
        try {
            // Reads the boolean meta-data "DebugMode" from the manifest's application entry. A
            // missing key yields false.
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            debugMode = bundle.getBoolean("DebugMode");
        } catch (PackageManager.NameNotFoundException e) { 
            e.printStackTrace(); 
        }
        return debugMode;
    }

    @Override
    public boolean enableEvent() {
        return false;
    }

    @Override
    public int getPlatformCode() {
        return 0x0020;
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        Log.i("Rios", "Main Activity onNewIntent.");
        // Replaces the stored intent so later getIntent() calls see the newest one rather than the
        // launch intent.
        setIntent(intent);
    }

    /**
     * Returns null when the bytes don't decode to an image. The 420 density makes the drawn size
     * scale by screen dpi / 420, matching rateScale. The transparent background leaves only the
     * image visible, and x/y are absolute offsets inside vg.
     */
    private ImageButton addImageButton(ViewGroup vg, int x, int y, float posRatio, String imgPath, OnClickListener listener) {
        byte[] imgData = Helper.nativeGetImageData(imgPath);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        if (bitmap == null) return null;

        bitmap.setDensity(DEFAULT_DENSITY_DPI);
        ImageButton button = new ImageButton(this);
        button.setImageBitmap(bitmap);
        button.setBackgroundColor(Color.argb(0, 0, 0, 0));

        Log.d(LOG_TAG, "addImageView path[" + imgPath + "], bitmap size[" + bitmap.getWidth() + "][" + bitmap.getHeight() + "], x:" + x + ", y:" + y);
        button.setX(x); button.setY(y);
        button.setOnClickListener(listener);
        vg.addView(button);
        return button;
    }

    /**
     * Works like addImageButton but keeps ImageView's default background. Setting a listener makes
     * the view clickable, so it consumes touches in its bounds.
     */
    private ImageView addImageView(ViewGroup vg, int x, int y, float posRatio, String imgPath, OnClickListener listener) {
        byte[] imgData = Helper.nativeGetImageData(imgPath);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        if (bitmap == null) return null;

        bitmap.setDensity(DEFAULT_DENSITY_DPI);
        Log.d(LOG_TAG, "addImageView bitmap density[" + bitmap.getDensity() + "], size[" + bitmap.getWidth() + "][" + bitmap.getHeight() + "]");
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);

        Log.d(LOG_TAG, "addImageView path[" + imgPath + "], x:" + x + ", y:" + y);
        imageView.setX(x); imageView.setY(y);
        imageView.setOnClickListener(listener);
        vg.addView(imageView);
        return imageView;
    }

    // 调用拍照
    private void takePhoto() {
        // Only the preview that was created is non-null. If both were set, the SurfaceView would
        // win.
        if (_cameraSurfaceView != null) {
            _cameraSurfaceView.takePhoto();
        } else if (_cameraTextureView != null) {
            _cameraTextureView.takePhoto();
        }
    }
    // 切换摄像头
    private void changeCamera() { 
        if (_cameraSurfaceView != null) {
            _cameraSurfaceView.changeCamera();
        } else if (_cameraTextureView != null) {
            _cameraTextureView.changeCamera();
        }
     }
    // 返回事件
    private void actionReturn() {
        removeTakePhotoView(null);
    }
    // 移除场景
    private void removeTakePhotoView(byte[] data) {
        if (_takePhotoLayout == null) return;
        if (_cameraSurfaceView != null) {
            boolean isFrontCamera = _cameraSurfaceView.isFrontCamera();
            _cameraSurfaceView.releaseCamera();
            _cameraSurfaceView = null;

            ViewManager vg = (ViewManager)(_takePhotoLayout.getParent());
            vg.removeView(_takePhotoLayout);
            _takePhotoLayout = null;
            _takePhotoFrame = null;
            Helper.takePhotoResult(data, isFrontCamera);
        } else if (_cameraTextureView != null) {
            _cameraTextureView.close();
            _cameraTextureView = null;
            ViewManager vg = (ViewManager)(_takePhotoLayout.getParent());
            vg.removeView(_takePhotoLayout);
            _takePhotoLayout = null;
            _takePhotoFrame = null;
            Helper.takePhotoResultByCamera2(_cameraTextViewPhotoSaved);
        }
    }

    // 创建 SurfaceView
    private void createSurfaceView(RelativeLayout root, String savePath, float x, float y, int width, int height, boolean isDefaultUseFront) {
        // The handler carries save results from the preview back to this activity.
        MsgHandler msgHandler = new MsgHandler(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        _cameraSurfaceView = new CameraSurfaceView(this, savePath, msgHandler, isDefaultUseFront);
        _cameraSurfaceView.setX(x); _cameraSurfaceView.setY(y);
        _cameraSurfaceView.setLayoutParams(params);
        // Places the camera surface above the engine's GL surface yet behind the window's ordinary
        // views, so the frame and buttons added later stay visible.
        _cameraSurfaceView.setZOrderMediaOverlay(true);
        root.addView(_cameraSurfaceView);
    }

    // 创建 TextureView
    private void createTextureView(RelativeLayout root, String savePath, float x, float y, int width, int height, boolean isDefaultUseFront) {
        // Runtime permission checks apply from API 23. Below that, the manifest grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Log.d(LOG_TAG, "need permission to use the camera services");
                }
                // the view is made all the same: it opens its camera once granted (onResume -> viewStart)
                requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_RESULT);
            }
        }
        // The TextureView path uses the same handler type, so both previews report success and
        // failure the same way.
        MsgHandler msgHandler = new MsgHandler(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        _cameraTextureView = new CameraTextureView(this, savePath, msgHandler, isDefaultUseFront);
        _cameraTextureView.setX(x); _cameraTextureView.setY(y);
        _cameraTextureView.setLayoutParams(params);
        _cameraTextureView.bringToFront();
        _cameraTextureView.requestLayout();
        _cameraTextureView.requestFocus();
        root.addView(_cameraTextureView);
        
    }

    // 保存图片成功
    private void saveImageSuccessCallback() {
        Log.d(LOG_TAG, "saveImageSuccessCallback");
        // The flag must be set before removeTakePhotoView runs, since that method reads it when
        // reporting the result.
        _cameraTextViewPhotoSaved = true;
        removeTakePhotoView(null);
    }

     // 播放按钮点击音效
    private void playClickBtnSound() {
        // A fresh player is made on each press. It is released by the completion listener after
        // playback, or in the catch block if setup fails.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
            AssetFileDescriptor afd = getAssets().openFd("sfx/common/1_menu_item_click.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() is synchronous, so start() can be called right after it.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { mp.release(); }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    /** 显示拍照场景 */
    public void showTakePhotoView(Bundle config, String savePath) {
        // Keys missing from config yield 0, 0f, false or null. All coordinates and sizes are in
        // 420-dpi units and are scaled below.
        boolean isFullScreen = config.getBoolean("isFullScreen");            // 是否全屏

        int x = config.getInt("x");                              // 拍照边框显示坐标
        int y = config.getInt("y");                              // 拍照边框显示坐标
        float scale = config.getFloat("scale");                  // 显示缩放
        int previewWidth = config.getInt("previewWidth");        // 摄像头预览宽度
        int previewHeight = config.getInt("previewHeight");      // 摄像头预览高度
        String btnTakePhotoName = config.getString("btnTakePath");       // 拍照按钮图片名
        int btnTakeX = config.getInt("btnTakeX");                           
        int btnTakeY = config.getInt("btnTakeY");
        String btnChangeCameraName = config.getString("btnChangePath");  // 切换摄像头按钮
        int btnChangeX = config.getInt("btnChangeX");
        int btnChangeY = config.getInt("btnChangeY");
        String btnReturnName = config.getString("btnReturnPath");        // 取消并返回按钮
        int btnReturnX = config.getInt("btnReturnX");
        int btnReturnY = config.getInt("btnReturnY");
        float bgAlpha = config.getFloat("bgAlpha");                 // 背景层透明度
        String bgName = config.getString("bgPath");                      // 拍照框图片 
        int bgX = config.getInt("bgX");
        int bgY = config.getInt("bgY");
        float previewX = config.getFloat("previewX");                                  // 预览 View 显示坐标 x
        float previewY = config.getFloat("previewY");                                  // 预览 View 显示坐标 y
        boolean isDefaultUseFront = config.getBoolean("isDefaultUseFront");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float screenDensity = dm.density;
        // Kept as a float so the division at rateScale is floating point; with ints, 560 / 420
        // would give 1.
        float screenDpi = dm.densityDpi;
        float dpiX = dm.xdpi;
        float dpiY = dm.ydpi;
        Log.d(LOG_TAG, "showTakePhotoView widthPixels[" + screenWidth + "]heightPixels[" + screenHeight + "]density[" + screenDensity + "]densityDpi[" + screenDpi + "]xDpi[" + dpiX + "]yDpi[" + dpiY + "]");
        
        /** 全屏模式时高度与宽度均设为全屏 */
        if (isFullScreen) {
            // Full-screen mode replaces the configured preview size with the screen's pixel size
            // before the scaling below is applied.
            previewHeight = screenHeight;
            previewWidth = screenWidth;
        }
        float rateScale = screenDpi / DEFAULT_DENSITY_DPI;               // 图片显示缩放比例
        // The cast truncates toward zero. For example, btnTakeX 300 at 480 dpi gives 300 ×
        // 1.142857 = 342.857, which becomes 342.
        btnTakeX = (int)(btnTakeX * rateScale);
        btnTakeY = (int)(btnTakeY * rateScale);
        btnChangeX = (int)(btnChangeX * rateScale);
        btnChangeY = (int)(btnChangeY * rateScale);
        btnReturnX = (int)(btnReturnX * rateScale);
        btnReturnY = (int)(btnReturnY * rateScale);
        bgX = (int)(bgX * rateScale);
        bgY = (int)(bgY * rateScale);
        previewX = previewX * rateScale;
        previewY = previewY * rateScale;
        previewWidth = (int)(previewWidth * rateScale);
        previewHeight = (int)(previewHeight * rateScale);

        // 创建拍照场景
        RelativeLayout root = new RelativeLayout(this);  
        // The overlay root is screen-sized in pixels and shifted by the scaled x and y.
        RelativeLayout.LayoutParams paramsTakePhotoView = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        root.setX(x * rateScale);
        root.setY(y * rateScale);
        // API 21 and above use the TextureView preview; older versions use the SurfaceView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 以上解决方案
            Log.d(LOG_TAG, "use Texture view");
            this.createTextureView(root, savePath, previewX, previewY, previewWidth, previewHeight, isDefaultUseFront);
        } else {
            // Android 5.0 以下
            Log.d(LOG_TAG, "use surface view");
            this.createSurfaceView(root, savePath, previewX, previewY, previewWidth, previewHeight, isDefaultUseFront);
        }
        // 拍照框
        OnClickListener ignoreListener = new OnClickListener() { @Override public void onClick(View view) {}};
        // Kept so changeTakePhotoFrame can swap its bitmap later. It is null if bgName doesn't
        // decode.
        _takePhotoFrame = addImageView(root, bgX, bgY, rateScale, bgName, ignoreListener);
        // 点击开始拍照
        OnClickListener takePhotoListener = new OnClickListener() { 
            @Override 
            public void onClick(View view) { 
                // Clears any earlier success so a new attempt starts from "not saved".
                _cameraTextViewPhotoSaved = false;
                MainActivity.this.playClickBtnSound();
                MainActivity.this.takePhoto();
            }
        };
        // The returned views aren't kept; a button whose image fails to decode is simply absent.
        addImageView(root, btnTakeX, btnTakeY, rateScale,  btnTakePhotoName, takePhotoListener);
        // 切换摄像头
        OnClickListener changeCameraListener = new OnClickListener() { 
            @Override
            public void onClick(View view) { 
                _cameraTextViewPhotoSaved = false;
                MainActivity.this.playClickBtnSound();
                MainActivity.this.changeCamera(); 
            }
        };
        addImageView(root, btnChangeX, btnChangeY, rateScale, btnChangeCameraName, changeCameraListener);
        // 返回按钮
        OnClickListener returnListener = new OnClickListener() { 
            @Override
            public void onClick(View view) {
                _cameraTextViewPhotoSaved = false;
                MainActivity.this.playClickBtnSound();
                MainActivity.this.actionReturn();
            } 
        };
        addImageView(root, btnReturnX, btnReturnY, rateScale, btnReturnName, returnListener);
        
        // addContentView stacks the overlay above the existing content, including the engine view.
        // The stored root marks the overlay as open.
        addContentView(root, paramsTakePhotoView);
        _takePhotoLayout = root;
    }
    
    /** 修改拍照框 */
    public void changeTakePhotoFrame(String imageName) {
        // Does nothing unless an overlay with a decoded frame exists. An undecodable image leaves
        // the current frame unchanged.
        if (_takePhotoFrame == null) return;

        byte[] imageData = Helper.nativeGetImageData(imageName);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap == null) return;
        bitmap.setDensity(DEFAULT_DENSITY_DPI);
        _takePhotoFrame.setImageBitmap(bitmap);
    }
    /** 播放影片 */
    public void showVideoPlayer(Bundle config) {
        String filePath = config.getString("filePath");
        // Absent keys fall back to false and 0. filePath and btnClose may be null.
        boolean isDoRotate = config.getBoolean("isDoRotate", false);
        String btnClosePath = config.getString("btnClose");
        int btnCloseX = config.getInt("x", 0);
        int btnCloseY = config.getInt("y", 0);
        // The player object isn't kept; its callback is the only path back, reporting whether
        // playback ended normally.
        new VideoPlayer(this, filePath, isDoRotate, btnClosePath, btnCloseX, btnCloseY,new VideoPlayerCallbackHandler() {
            @Override
            public void onCompletion(boolean isNormalComplete) {
                Log.d(LOG_TAG, "showVideoPlayer onCompletion ["+ isNormalComplete + "]");
                Helper.playVideoResult(isNormalComplete);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Rios", "enter MainActivity onActivityResult");
        // Forwards every result, whatever the request code, so Helper can dispatch it.
        Helper.onActivityResult(requestCode, resultCode, data);
    }


    /** 拍照处理类 */
    static class MsgHandler extends Handler {
        private static final int PHOTO_SAVE_SUCCESS = 1;
        private static final int PHOTO_SAVE_FAIL = 2;
        WeakReference<MainActivity> outerClass;

        MsgHandler(MainActivity activity) {
           outerClass = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
            {
                MainActivity activity = this.outerClass.get();
                if (activity == null) return;
                // Codes 1 and 2 finish the overlay; any other code is ignored. On failure the flag
                // stays as last set, and every button press resets it to false.
                switch (msg.what) {
                case PHOTO_SAVE_SUCCESS:
                    activity.saveImageSuccessCallback();
                    break;
                case PHOTO_SAVE_FAIL:
                    activity.removeTakePhotoView(null);
                    break;
                }
            }
    }

}
