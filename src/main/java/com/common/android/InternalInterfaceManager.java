/*
 * Acts as a single facade through which the game engine side or plain Android code reaches the
 * library's services, such as ratings, mail, sharing, picture picking, network checks,
 * notification settings, data backup and Play Store version checks. Most methods forward to
 * another singleton and return a fixed default when that singleton does not exist. Results coming
 * back from other activities enter through handleActivityResult, which uses the request code to
 * choose the handler. Outcomes are reported by AppPlateform.getPlateform(): as engine messages
 * sent to the stored game object name, through SystemFunction, or through the Java listener
 * interfaces declared at the end.
 */
package com.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.auth.AuthHelper;
import com.common.android.datasync.DataBackupHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.datasync.DataBackupURLHelper;
import com.common.android.datasync.RestoreListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.newsblast.NewsBlast;
import com.common.android.system.Share;
import com.common.android.system.SystemFunction;
import com.common.android.utils.Constants;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.NetworkUtil;
import com.common.android.utils.UnityStackTrace;
import com.common.android.utils.Utils;
import com.common.android.view.InnerWebViewActivity;
import com.common.android.view.LockMask;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the listeners and the game object name, so every report reaches
 * whichever listener was set last; destroy() discards all of that state.
 */
public class InternalInterfaceManager {

	/**
	 * Preference key in the "Local" store, read and written only through updateLocalJsonConfig and
	 * getLocalJsonConfig.
	 */
	public static final String KEY_LOCAL_REMOTECONFIG = "LocalRemoteConfig";

	/**
	 * Preference key whose stored JSON is returned by getMainAppDynamicUrls.
	 */
	public static final String KEY_LOCAL_MAINAPP_URLS = "LocalMainAppUrls";

	/**
	 * Set only by the deprecated constructor, so it stays null when the instance comes from the
	 * no-argument getInstance().
	 */
	private Context context = null;
	
	private final static String Tag = "UnityInternalManager";
	
	// Only used for unity3D
	private String gameObjectName;

	/**
	 * Starts as true and is only read and written through its getter and setter here; no other
	 * method in this class checks it.
	 */
	private boolean bAllowedUserDataSync = true;

	private UnityMessageListener unityMessageListener;
	private AppUpdateListener appUpdateListener;
	private NetworkCheckLister networkCheckLister;
	private DataSyncListener dataSyncListener;
	
	/**
	 * Cleared by destroy(), after which the next getInstance call builds a new manager with no
	 * listeners and no game object name.
	 */
	private static InternalInterfaceManager instance;

	private InternalUnityMsgListener internalUnityMsgListener;
	
	/**
	 * Leaves context null; methods that need a context get it from CustomActivityManager at the
	 * time of the call.
	 */
	private InternalInterfaceManager() {
		
	}
	
	/**
	 * When given an Activity, the manager keeps the application context instead, so the long-lived
	 * singleton does not hold on to an Activity; any other context is stored as it is.
	 */
	@Deprecated
	private InternalInterfaceManager(Context c) {
		if (c instanceof Activity) {
			this.context = c.getApplicationContext();
		} else {
			this.context = c;
		}
	}
	
	/**
	 * Only the first call's context matters, because later calls return the existing instance and
	 * ignore their argument.
	 */
	@Deprecated
	public static InternalInterfaceManager getInstance(Context context) {
		if (null == instance) {
			instance = new InternalInterfaceManager(context);
		}
		return instance;
	}
	
	/**
	 * The second null check inside the lock stops two threads from each creating an instance when
	 * both saw null before the lock.
	 */
	public static InternalInterfaceManager getInstance() {
		if (null == instance) {
			synchronized (InternalInterfaceManager.class) {
				if (null == instance) {
					instance = new InternalInterfaceManager();
				}
			}
			
		}
		return instance;
	}

	public UnityMessageListener getUnityMessageListener() {
		return unityMessageListener;
	}

	public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
		this.unityMessageListener = unityMessageListener;
	}

	public AppUpdateListener getAppUpdateListener() {
		return appUpdateListener;
	}

	public void setAppUpdateListener(AppUpdateListener appUpdateListener) {
		this.appUpdateListener = appUpdateListener;
	}

	public void setGameObjectName(String name) {
		this.gameObjectName = name;
	}
	
	public String getGameObjectName() {
		return this.gameObjectName;
	}


	public NetworkCheckLister getNetworkCheckLister() {
		return networkCheckLister;
	}

	public void setNetworkCheckLister(NetworkCheckLister networkCheckLister) {
		this.networkCheckLister = networkCheckLister;
	}

	/**
	 * Hands the stored context field to NetworkUtil, and that field is set only when the instance
	 * came from the deprecated getInstance(Context).
	 */
	public boolean isAllowedToCheckNetwork() {

		NetworkUtil networkUtil = NetworkUtil.getInstance(context);
		return networkUtil.isAllowedToCheckNetwork();
	}

	public void setAllowedToCheckNetwork(boolean bAllowed) {// enable or disable the in-app network check
		NetworkUtil networkUtil = NetworkUtil.getInstance(context);
		networkUtil.setAllowedToCheckNetwork(bAllowed);
	}

	/**
	 * Does nothing, and never calls the listener, when NetworkUtil has no instance yet.
	 */
	public void checkCDN(NetworkUtil.CDNCheckListener listener) {
		if (NetworkUtil.getInstance() != null) {
			NetworkUtil.getInstance().checkCDN(listener);
		}
	}
	
	/**
	 * This and the wrappers below skip the call when SystemFunction has no instance and then
	 * return false, null, 0.0f or -1, so those values also mean the service was not available.
	 */
	public void doNewsBlast() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().newsBlast();
		}
	}
	
	   public void rateUs() {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().rateUs();
			}
		}

		public void dissmissRateUs() {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().dismissRateUs();
			}
		}

		public boolean isRated() {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().isRate();
			}
			return false;
		}

		public void openUrl(String url) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().openUrl(url);
			}
		}
		
		public void sendMailByIntent(String mailAddr, String subject) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().sendMailByIntent(mailAddr, subject);
			}
		}
		
		public void popAlertDialog(String msg) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().popAlertDialog(msg);
			}
		}
		
		public void makeToast(String msg) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().makeToast(msg);
			}
		}
		
		public String getSdCardPath() {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().getSdCardPath();
			}
			return null;
		}
		
		/**
		 * Sends the store page request for this app's own package name, taken from the application
		 * context.
		 */
		public void go2MarketDetail() {
			Context ctx = CustomActivityManager.getInstance().getApplicationContext();
			if (ctx == null) {
				return;
			}
			if(SystemFunction.getInstance() != null) {
				String pkgName = ctx.getApplicationInfo().packageName;
				SystemFunction.getInstance().go2MarketDetail(pkgName);
			}
		}
		
		public void sendEmailAndAssetPic(String emailAddr, String emailSubject, String fileName) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().sendEmailAndAssetPic(emailAddr, emailSubject, fileName);
			}
		}
		
		public void sendEmailAndFilePic(String emailAddr, String emailSubject, String filePathName) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().sendEmailAndFilePic(emailAddr, emailSubject, filePathName);
			}
		}
		
		public boolean checkNetworkAvailable() {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().checkNetworkAvailable();
			}
			return false;
		}
		
		public boolean isTablet() {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().isTablet();
			}
			return false;
		}
		
		public float densityScale() {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().densityScale();
			}
			return 0.0f;
		}
		
		public void endSession() {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().endSession();
			}
		}
		
		public void refreshDCIM(String fileName) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().refreshDCIM(fileName);
			}
		}
		
		/**
		 * Returns -1 only when SystemFunction is missing, so a caller can tell that case apart
		 * from an empty asset folder.
		 */
		public int listAssetFiles(String path) {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().listAssetFiles(path);
			}
			return -1;
		}
		
		/**
		 * Shows the more-games view with the bounce animation, passing the animation's enum
		 * ordinal as an int.
		 */
		public void showMoreGame() {
			Context ctx = CustomActivityManager.getInstance().getApplicationContext();
			if (ctx != null && MoreGames.getInstance(ctx) != null) {
				MoreGames.getInstance(ctx).show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
			}
		}
		
		/**
		 * Takes the results of the share, picture-pick and notification-settings screens started
		 * elsewhere in this class and dispatches them by requestCode; any other code is ignored.
		 */
		public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			Context ctx = CustomActivityManager.getInstance().getApplicationContext();
			// A share result is reported to the engine as success with share_type "0" no matter
			// what resultCode it carries.
			if(requestCode == Share.REQ_CODE_SHARE) {
				if(getUnityMessageListener() != null && null != gameObjectName) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("share_type", String.valueOf(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String param = obj.toString();
					getUnityMessageListener().sendMessage(gameObjectName, "OnShareSuccessed", param);
				}
			} else if (REQ_CODE_SELECT_PIC == requestCode) {
				handlePictureResult(ctx, requestCode, resultCode, data);
			} else if (REQ_CODE_APP_NOTIFICATION == requestCode) {
				// After the user leaves the settings screen, stores the current system state as
				// the user's toggle, so getUserNotificationStatus reflects any change made there.
				updateUserNotificationStatus(isSystemNotificationAvailable());
			}
			
		}
		
		/**
		 * The two request codes must differ from each other so that handleActivityResult can tell
		 * the picture result from the settings result.
		 */
		public  static final int REQ_CODE_SELECT_PIC = 162;

		public  static final int REQ_CODE_APP_NOTIFICATION = 163;

		/**
		 * Needs a foreground Activity; with none, the share request is dropped without any
		 * callback.
		 */
		public void shareImageTo(int flag, byte[] arrayBuf, String title, String desc) {
			Activity activity = CustomActivityManager.getInstance().getTopActivity();
			if (null != activity) {
				Share.getInstance(activity).shareImageTo(flag, arrayBuf, title, desc);
			}
		}
		
		public void shareVideoTo(int flag, byte[] arrayBuf, String title, String desc) {
			Activity activity = CustomActivityManager.getInstance().getTopActivity();
			if (null != activity) {
				Share.getInstance(activity).shareVideoTo(flag, arrayBuf, title, desc);
			}
		}
		
		public void setNeedRateUsDlg(boolean bNeedRateUsDlg) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().setNeedRateUsDlg(bNeedRateUsDlg);
			}
		}
		
		public void showNetworkAlertDlg() {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().showNetworkAlertDialog();
			}
		}
		
		public void goNetworkSetting() {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().goNetworkSettingDirectly();
			}
		}
		
		public void setNetworkIsReady(boolean isReady) {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().setNetworkIsReady(isReady);
			}
		}
		
		public boolean isNetworkIsReady() {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().isNetworkIsReady();
			}
			return false;
		}
		
		public boolean isResumedFromInAppActivity() {
			if(SystemFunction.getInstance() != null) {
				return SystemFunction.getInstance().isResumedFromInAppActivity();
			}
			return false;
		}
		
		public void showLoadingView() {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().showLoadingView();
			}
		}
		
		public void closeLoadingView() {
			if(SystemFunction.getInstance() != null) {
				SystemFunction.getInstance().closeLoadingView();
			}
		}
		
		/**
		 * Reports only when the network becomes ready: a false value does nothing on every
		 * platform, and each platform uses a different channel.
		 */
		public void notifyNetworkStatus(boolean isReady) {
			switch (AppPlateform.getPlateform()) {
				case AppPlateform.UNITY3D:
					if (isReady && getUnityMessageListener() != null) {
						getUnityMessageListener().sendMessage(getGameObjectName(), "OnNetworkIsReady", "");
					}
					break;
				case AppPlateform.COCOS2DX:
				    if (isReady && SystemFunction.getInstance() != null) {
				    	SystemFunction.getInstance().notifyNetworkIsReady();
				    }
					break;
				case AppPlateform.ANDROID:
					if (isReady && getNetworkCheckLister() != null) {
						getNetworkCheckLister().onNetworkIsReady();
					}
					break;
				default:
					break;
			}
		}
	
	
	//for backup
	public void notifyDataSync(String data) {
		// The data string reaches only the engine; the Android listener is just told that the sync
		// finished, and the COCOS2DX branch does nothing.
		switch (AppPlateform.getPlateform()) {
			case AppPlateform.UNITY3D:
				if (getUnityMessageListener() != null) {
					getUnityMessageListener().sendMessage(getGameObjectName(), "OnUserDataIsReady", data);
				}
				break;
			case AppPlateform.COCOS2DX:

				break;
			case AppPlateform.ANDROID:
				if (dataSyncListener != null) {
							dataSyncListener.onDataSyncFinished();
						}
				break;
			default:
				break;
		}
	}
	
	
		
		/**
		 * Static teardown of all helper singletons, done before the instance itself is cleared.
		 */
		public static void destroy() {
			SystemFunction.destroy();
			NetworkUtil.destroy();

			DataBackupURLHelper.destroy();
			DataBackupHelper.destroy();
			
			LockMask.destroy();
			
			AuthHelper.destroy();
			
			if (MoreGames.getInstance() != null) {
				MoreGames.getInstance().destroy();
			}
			
			if (NewsBlast.getInstance() != null) {
				NewsBlast.getInstance().destroy();
			}

            if (SSCIAPHelper.getInstance() != null) {
				SSCIAPHelper.getInstance().destory();
			}
			
			// Setting the instance to null last makes any later getInstance create a fresh manager
			// with no listeners set.
			instance = null;
		}


	//for backUp
	public boolean isAllowedUserDataSync() {
		return bAllowedUserDataSync;
	}

	public void setAllowedUserDataSync(boolean bAllowedUserDataSync) {
		this.bAllowedUserDataSync = bAllowedUserDataSync;
	}



	/**
	 * Listener and data calls from here on choose a backup helper by the CDN type on each call, so
	 * listeners set on one helper are not seen by the other if the type changes between calls.
	 */
	public void setDataBackupSyncListener(DataBackupSyncListener syncListener) {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			DataBackupURLHelper.getInstance().setSyncListener(syncListener);
		} else {
			DataBackupHelper.getInstance().setSyncListener(syncListener);
		}
	}

	public void setDataRestoreListener(RestoreListener restoreListener) {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			DataBackupURLHelper.getInstance().setRestoreListener(restoreListener);
		} else {
			DataBackupHelper.getInstance().setRestoreListener(restoreListener);
		}
	}

	public void setDataSyncListener(DataSyncListener listener) {
		this.dataSyncListener = listener;
	}

	public void userDataSync() {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			DataBackupURLHelper.getInstance().dataSync();
		} else {
			DataBackupHelper.getInstance().dataSync();
		}
	}

	public boolean isUserDataSynced() {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			return DataBackupURLHelper.getInstance().isSynced();
		} else {
			return DataBackupHelper.getInstance().isSynced();
		}
	}

	public String getUserData() {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			return DataBackupURLHelper.getInstance().getContentValues();
		} else {
			return DataBackupHelper.getInstance().getContentValues();
		}
	}

	public String getAccount() {
		String data = "";
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			data = DataBackupURLHelper.getInstance().getCurrentAccount();
		} else {
			data = DataBackupHelper.getInstance().getCurrentAccount();
		}

		return data;
	}

	public String getUserId() {
		String id = "";
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			id = DataBackupURLHelper.getInstance().getUserID();
		} else {
			id = DataBackupHelper.getInstance().getUserID();
		}

		return id;
	}

	public boolean isAccountLoggedin() {
		boolean bLoggedIn = false;
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			bLoggedIn = DataBackupURLHelper.getInstance().isAccountLoggedin();
		} else {
			bLoggedIn = DataBackupHelper.getInstance().isAccountLoggedin();
		}
		return bLoggedIn;
	}

	public void goAddAccountSetting() {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			DataBackupURLHelper.getInstance().goAccountSetting();
		} else {
			DataBackupHelper.getInstance().goAccountSetting();
		}
	}

	public void updateUserData(String data) {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			DataBackupURLHelper.getInstance().updateContent(data);
		} else {
			DataBackupHelper.getInstance().updateContent(data);
		}
	}

	/**
	 * Works the same way for both helpers: a default listener that forwards the restore outcome to
	 * the engine is installed only when no restore listener is set yet.
	 */
	public void dataManualRestore(String data) {
		if (NetworkUtil.getInstance().getCDNType() == Constants.CDN_TYPE_CLOUDFLARE) {
			// A listener the caller already set takes priority, and once the default listener is
			// installed it stays for later restores.
			if (DataBackupURLHelper.getInstance().getRestoreListener() == null) {
				DataBackupURLHelper.getInstance().setRestoreListener(new RestoreListener() {

					@Override
					public void onRestoreSuccess() {
						if (getUnityMessageListener() != null) {
							getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataSuccessfully", "");
						}
					}

					@Override
					public void onRestoreFailed(String msg) {
						if (getUnityMessageListener() != null) {
							getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataFailed", msg);
						}
					}

				});
			}
			DataBackupURLHelper.getInstance().dataManualRestore(data);
		} else {
			if (DataBackupHelper.getInstance().getRestoreListener() == null) {
				DataBackupHelper.getInstance().setRestoreListener(new RestoreListener() {

					@Override
					public void onRestoreSuccess() {
						if (getUnityMessageListener() != null) {
							getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataSuccessfully", "");
						}
					}

					@Override
					public void onRestoreFailed(String msg) {
						if (getUnityMessageListener() != null) {
							getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataFailed", msg);
						}
					}

				});
			}
			DataBackupHelper.getInstance().dataManualRestore(data);
		}

	}

	/**
	 * Ignores a null or empty URL and does nothing when no application context is available.
	 */
	public void openUrlInAPP(String url) {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		if (TextUtils.isEmpty(url) || ctx == null) {
			return;
		}
		Intent intent = new Intent();
		// Needed because the activity is started from the application context rather than from an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The web view activity receives the URL under the extra key "KEY_URL".
		intent.putExtra("KEY_URL", url);
		

		intent.setClass(ctx, InnerWebViewActivity.class);


		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The picked image comes back through handleActivityResult with REQ_CODE_SELECT_PIC, so the
	 * host Activity must forward its results there.
	 */
	public void selectImageFromAlbum() {
		Activity activity = CustomActivityManager.getInstance().getTopActivity();
		if (activity != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, REQ_CODE_SELECT_PIC);
		}
	}

	/**
	 * Copies the picked image to app storage and reports its path to the engine as {"path": ...};
	 * an empty path means the pick was cancelled or failed.
	 */
	private void handlePictureResult(final Context context, int requestCode, final int resultCode, final Intent data) {
		if (REQ_CODE_SELECT_PIC == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// Convert the Uri of the selected picture to string-path
				Activity activity = CustomActivityManager.getInstance().getTopActivity();
				if (activity != null) {
					// Blocks input while the background thread decodes and writes the image; the
					// mask is closed later on the UI thread.
					LockMask.getInstance().showMask(activity, -1000, 153);
				}
				// Querying, decoding and PNG encoding run off the UI thread; the engine message is
				// sent from this worker thread too.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String[] localPath = {""};
						try{

							Bitmap photoBmp = null;
							// A null intent or Uri, or a null cursor, throws here, and the catch
							// below turns that into an empty path.
							Uri originalUri = data.getData();
							String[] proj = {MediaStore.Images.Media.DATA};

							//Query the database
							Cursor cursor = context.getContentResolver().query(originalUri, proj, null, null, null );
							String imgPath;
							try {
								// Reads the file path of the first row from the MediaStore DATA
								// column.
								cursor.moveToFirst();
								int column_index = cursor.getColumnIndex(proj[0]);
								imgPath = cursor.getString(column_index);
							} finally {
								cursor.close();
							}


							final BitmapFactory.Options options = new BitmapFactory.Options();
							// This first decode reads only the width and height, without
							// allocating pixels.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imgPath, options);
							int reqSize = 2048;

							// Calculate inSampleSize
							int wRatio = Math.round((float) options.outWidth / (float) reqSize);
							int hRatio = Math.round((float) options.outHeight / (float) reqSize);

							// Takes the smaller rounded ratio, so the longer side can still be
							// above 2048. Example: 4000x3000 gives wRatio round(1.95)=2 and hRatio
							// round(1.46)=1, so the image is decoded at full size. Images below
							// about 3072 px on both sides give 0, which BitmapFactory treats as 1.
							int inSampleSize = Math.min(hRatio, wRatio);

							options.inJustDecodeBounds = false;
							options.inSampleSize = inSampleSize;

							//decode to bitmap
							photoBmp = BitmapFactory.decodeFile(imgPath, options);

							File file = null;
                            if (photoBmp != null) {

                                // Uses the app's external pictures directory, which needs no
                                // storage permission; when it is unavailable, the IOException
                                // leads to an empty path.
                                File imgDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                if(null == imgDir ){
                                    throw new IOException("no pictures directory");
                                }
                                if (!imgDir.exists()) {
                                    imgDir.mkdirs();
                                }
                                String fileName = "selected.png";
                                // Every pick writes to the same fixed name, so each new pick
                                // overwrites the previous file.
                                file = new File(imgDir.getAbsolutePath() + "/" + fileName);
                                if (file.exists()) {
                                    file.delete();
                                } else {
                                    file.createNewFile();
                                }

                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    photoBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                } finally {
                                    fos.close();
                                }
                                // Set only after the PNG is fully written, so any earlier failure
                                // leaves the path empty.
                                localPath[0] = file.getAbsolutePath();
                            }
						} catch (Exception e){
							// Any failure, including a failed decode that leaves photoBmp null,
							// ends with the empty path being reported.
							e.printStackTrace();
						}
						// the mask goes whether or not the picture could be saved
						BaseApplication.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LockMask.getInstance().closeMask();
							}
						});

						// Without an engine listener the result is dropped, although the file may
						// already be written.
						if (getUnityMessageListener() != null) {
							JSONObject obj = new JSONObject();
							try {
								obj.put("path", localPath[0]);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String retValue = obj.toString();

							TLog.d(Tag, "Selected pic = " + retValue);
							getUnityMessageListener().sendMessage(getGameObjectName(), "OnPickImageFinished", retValue);
						}

					}
				}).start();
			} else {
				//Cancelled
				if (getUnityMessageListener() != null) {
					// A cancelled or failed pick reports an empty path right away on the calling
					// thread, without showing the mask.
					JSONObject obj = new JSONObject();
					try {
						obj.put("path", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String retValue = obj.toString();

					TLog.d(Tag, "Selected pic = " + retValue);
					getUnityMessageListener().sendMessage(getGameObjectName(), "OnPickImageFinished", retValue);
				}
			}
		}


	}

	/**
	 * Returns the free space of external storage in whole megabytes, rounded down.
	 */
	public int getFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		int availableSize = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// On API 18 and later the long getters are used; older devices multiply widened ints
			// so the product cannot overflow. Example: 4096-byte blocks × 262144 free blocks =
			// 1073741824 bytes, which divided by 1048576 gives 1024 MB.
			availableSize = (int) ((stat.getBlockSizeLong() * stat.getAvailableBlocksLong()) / (1024 * 1024));
		} else {
			availableSize = (int) ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / (1024 * 1024));
		}
		TLog.e("FreeSpace", "Available MB : " + availableSize);
		return availableSize;
	}



	public boolean isDebug() {
		return Utils.isDebug(CustomActivityManager.getInstance().getApplicationContext());
	}

	/**
	 * Reports enabled when no context is available, so callers never send the user to settings in
	 * that case.
	 */
	public boolean isSystemNotificationAvailable() {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		if (ctx == null) {
			return true;
		}
		boolean bEnable = NotificationManagerCompat.from(ctx).areNotificationsEnabled();
		TLog.i("TAG", "Sys notification status = " + bEnable);

		return bEnable;
	}

	/**
	 * The result returns with REQ_CODE_APP_NOTIFICATION, and handleActivityResult then saves the
	 * new system state.
	 */
	public void goNotificationSetting() {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		if (ctx == null) {
			return;
		}
		Intent intent = new Intent();

		// API 26 and later read the package from the documented EXTRA_APP_PACKAGE extra.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, ctx.getApplicationInfo().packageName);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// API 21 to 25 open the same screen but read the package name and uid from the
			// "app_package" and "app_uid" extras.
			intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra("app_package", ctx.getApplicationInfo().packageName);
			intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
		} else {
			// Before API 21 there is no notification settings screen, so the app details page
			// opens instead.
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + ctx.getApplicationInfo().packageName));
		}
		try {
			Activity activity = CustomActivityManager.getInstance().getTopActivity();
			if (activity != null) {
				// Nothing opens when there is no foreground Activity, and then no result ever
				// comes back.
				activity.startActivityForResult(intent, REQ_CODE_APP_NOTIFICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Preference file holding the "Toggle" flag used by getUserNotificationStatus and
	 * updateUserNotificationStatus.
	 */
	private static final String notificationPref = "NotificationStatus";

	public boolean getUserNotificationStatus() {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		SharedPreferences preferences = ctx.getSharedPreferences(notificationPref, Context.MODE_PRIVATE);
		// Before any toggle has been saved, the value falls back to the live system state; an
		// application context must be available.
		return preferences.getBoolean("Toggle", isSystemNotificationAvailable());
	}
	
	private void updateUserNotificationStatus(boolean bEnable) {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		SharedPreferences preferences = ctx.getSharedPreferences(notificationPref, Context.MODE_PRIVATE);
		SharedPreferences.Editor shared = preferences.edit();
		shared.putBoolean("Toggle", bEnable);
		// commit writes to disk synchronously, so the new value is stored before this method
		// returns.
		shared.commit();
	}
	
	/**
	 * Opens settings only when notifications are currently off; otherwise it does nothing and no
	 * result comes back.
	 */
	public void enableNotification() {
		boolean bEnable = isSystemNotificationAvailable();
		if (!bEnable) {
			goNotificationSetting();
		}
	}
	
	/**
	 * Always opens settings, so the user turns notifications off there; the stored toggle changes
	 * only when the result comes back.
	 */
	public void disableNotificaton() {
			goNotificationSetting();
	}


	/**
	 * Returns the manifest meta-data value as text through toString, so a numeric entry comes back
	 * as its decimal string; returns null when the key is missing, there is no meta-data, or the
	 * package cannot be found.
	 */
	public static String getMetaData(Context context, String metaKey) {
		Bundle metaData;
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = ai.metaData;
			if (null != metaData) {
				Object metaObj = metaData.get(metaKey);
				if (null != metaObj) {
					value = metaObj.toString();
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			//package not found
		}
		return value;
	}
	
	/**
	 * Parse the string with regular expression.
	 */
	private String getAppVersionInfoFromString(String regEx, String MatchString) {
		// Returns capture group 1 of the first match, or null when nothing matches or the pattern
		// is invalid.
		try {
			Pattern p = Pattern.compile(regEx);
			if (p != null) {
				Matcher m = p.matcher(MatchString);
				// find(0) resets the matcher and searches from the very start of the input.
				if (m != null && m.find(0)) {
					return m.group(1);
				} else {
					return null;
				}
			}
		} catch (PatternSyntaxException pe) {
			pe.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the installed versionName, or null when there is no context or the package lookup
	 * fails.
	 */
	public String getAppCurrentVersion() {
		Context context = CustomActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}
		String packageName = context.getApplicationInfo().packageName;
		
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (null != pkgInfo) {
				return pkgInfo.versionName;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * COCOS2DX and any other platform get no report. The engine receives the flag as the text
	 * "true" or "false".
	 */
	private void notifiyAppUpdate(boolean needUpdate) {
		switch (AppPlateform.getPlateform()) {
			case AppPlateform.UNITY3D:
				if (getUnityMessageListener() != null) {
					String msg = (true == needUpdate)? "true" : "false";
					getUnityMessageListener().sendMessage(getGameObjectName(), "OnNeedUpgradeVersion", msg);
				}
				break;
			case AppPlateform.ANDROID:
				if (getAppUpdateListener() != null) {
					getAppUpdateListener().OnUpgradeApp(needUpdate);
				}
				break;
		}
	}
	
	/**
	 * Compare 2 versions of apps
	 * @param verName1 the installed version
	 * @param verName2 the version to compare with
	 * @return	true if verName1 < verName2
	 */
	private boolean isNewVersion(String verName1, String verName2) {
		// Returns true only when verName1 is older than verName2. Each dot-separated part is
		// compared first by length and then as text, so digit-only parts compare as numbers
		// without being parsed.
		if (verName1 == null || verName2 == null) {
			throw new RuntimeException("version can not be null");
		}

		// The dot is escaped because split takes a regular expression, in which a plain dot would
		// match every character.
		String[] version1Array = verName1.split("\\.");
		String[] version2Array = verName2.split("\\.");
		
		
		int index = 0;
		int minLen = Math.min(version1Array.length, version2Array.length);
		long diff = 0;

		// Stops at the first part that differs, with diff holding either the length difference or
		// the compareTo result. Example: "1.9.3" against "1.10": the first parts are equal, then
		// lengths 1 and 2 give diff -1, so the result is true.
		while (index < minLen
				&& (diff = version1Array[index].length() - version2Array[index].length()) == 0
				&& (diff = version1Array[index].compareTo(version2Array[index])) == 0) {
			++index;
		}
		// When all shared parts match, the version with fewer parts counts as older. Example:
		// "1.2" against "1.2.1" gives 2 - 3 = -1, so the result is true.
		diff = (diff != 0) ? diff : version1Array.length - version2Array.length;
		return diff < 0;
	}
	
	/**
	 * Fetches the store page and compares it on a new thread, so listeners and engine messages are
	 * called off the UI thread.
	 */
	public void checkAppVersion() {
		final Context context = CustomActivityManager.getInstance().getApplicationContext();
		if (context == null ) {
			return;
		}
		// Exactly one report is sent on every path; any fetch or parse failure reports false.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean needUpdate = false;
				String packageName = context.getApplicationInfo().packageName;
				String storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
				String googleVersion = getPlayStoreAppVersion(storeUrl);
				String currentVersion = getAppCurrentVersion();
				
				// Both strings are checked for empty first, which keeps isNewVersion from throwing
				// on null.
				if (!TextUtils.isEmpty(googleVersion) && !TextUtils.isEmpty(currentVersion)) {
					//Compare the version number to judge whether need update
					if (isNewVersion(currentVersion, googleVersion)) {
						needUpdate = true;
						notifiyAppUpdate(needUpdate);
					} else {
						notifiyAppUpdate(needUpdate);
					}
				} else {
					notifiyAppUpdate(needUpdate);
				}

				TLog.d(Tag, "App version in GP store = " + googleVersion);
			}
		}).start();	
	}
	
	public interface NetworkCheckLister{
		void onNetworkIsReady();
	}
	
	public interface AppUpdateListener {
		void OnUpgradeApp(boolean needUpdate);
	}
	
	public interface DataSyncListener {
		void onDataSyncFinished();
	}

	/***
	 * Record unity exception into Crashlytics
	 * @param errorType
	 * @param message
	 * @param stackTrace
	 */
	public void recordUnityException(final String errorType, String message, String stackTrace) {
		// Builds an Exception whose message is "errorType:message" and whose stack is replaced by
		// the parsed engine frames; nothing is logged when no frame can be parsed.
		String msg = errorType + ":" + message;

		Throwable t = new Exception(msg);

		List<Map<String, String>> objs = UnityStackTrace.parseStackTraceString(stackTrace);
		if (objs.isEmpty()) {
			return;
		}
		StackTraceElement[] stackTraceElements = new StackTraceElement[objs.size()];
		int index = 0;
                
                // Adds the parsed unity stack trace.
		for (Map<String, String> obj : objs) {
			String[] tokens = {obj.get("class"), obj.get("method"), obj.get("file")};
			// A line value that is not a number throws NumberFormatException out of this method
			// before anything is logged.
			int line = Integer.parseInt(obj.get("line"));
			stackTraceElements[index++] = new StackTraceElement(tokens[0], tokens[1], tokens[2], line);
		}
		t.setStackTrace(stackTraceElements);
		Crashlytics.logException(t);
	}
	
	/**
	 * Downloads the store page and pulls the version out in two regex steps; returns null when the
	 * connection cannot be opened or either pattern fails to match.
	 */
	public String getPlayStoreAppVersion(String storeUrl) {
		URL url = null;
		StringBuilder sb = new StringBuilder(); 
		String version = null;

		URLConnection uc = null;
		try {
			url = new URL(storeUrl);
			 uc = url.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A malformed URL or a failure to open the connection leaves uc null.
		if(uc == null) {
			return version;
		}
		// The connect and read timeouts are each 10 seconds, which limits how long the
		// checkAppVersion thread can block.
		uc.setConnectTimeout(10000);
		uc.setReadTimeout(10000);
		uc.setDoOutput(false);
		// Sends a fixed desktop-browser User-Agent header with the request.
		uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

		String line = null;
		// A read failure keeps whatever text was read before it, and the patterns below then run
		// on that partial page.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()))) {
			while((line = br.readLine()) != null) 
			{
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Group 1 is the text that follows the element labelled "Current Version", up to the next
		// '>'; the second pattern runs on that fragment only.
		String regex1 = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";
		String result = sb.toString();
		
		String versionCode = getAppVersionInfoFromString(regex1, result);
		if (null == versionCode) {
			return null;
		}
		// Takes the text after a marker and up to the next '<' as the version string.
		String regexVersion = "htlgb\">([^<]*)</s";
		version = getAppVersionInfoFromString(regexVersion, versionCode);
		return version;
	}

	/**
	 * Always returns false; the locale-based check is done by isCN instead.
	 */
	public boolean isInChina() {
		return false;
	}

	/**
	 * Kept in memory only and never saved, so it is lost when destroy() replaces the instance.
	 */
	private String subAppsJson = null;

	public String getSubAppsJson() {
		return subAppsJson;
	}

	public void setSubAppsJson(String subAppsJson) {
		this.subAppsJson = subAppsJson;
	}

	public String getMainAppDynamicUrls() {
		return getLocalJsonConfig(KEY_LOCAL_MAINAPP_URLS);
	}

	/**
	 * Returns true only when the primary locale's country code, ignoring case, is "CN"; with no
	 * context it returns false.
	 */
	public boolean isCN() {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();

		String country = "";
		if (null != ctx) {
			// API 24 and later can have several locales, so the first one, the user's preferred
			// locale, is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				country = ctx.getResources().getConfiguration().getLocales().get(0).getCountry();
			} else {
				country = ctx.getResources().getConfiguration().locale.getCountry();
			}

			if ("CN".equals(country.toUpperCase())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An empty or null json is ignored, so this method can never clear a stored value; apply
	 * writes to disk in the background.
	 */
	public static void updateLocalJsonConfig(String key, String json) {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		if (ctx != null && !TextUtils.isEmpty(json)) {
			TLog.d(TAG, key + " : " + json);
			ctx.getSharedPreferences("Local", Context.MODE_PRIVATE).edit().putString(key, json).apply();
		}
	}

	/**
	 * Returns null when the key was never stored or no application context is available.
	 */
	public static  String getLocalJsonConfig(String key) {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		String json = null;
		if (ctx != null) {
			json = ctx.getSharedPreferences("Local", Context.MODE_PRIVATE).getString(key, null);
		}

		return json;
	}

	private static final String TAG = "InternalInterfaceManager";


	/**
	 * getVersion returns this string prefixed with "InternalSDK:".
	 */
	private static final String SDK_VERSION = "test-internal_sdk-android-lib-v1.0.10.1";
	public static String getVersion() {
		return "InternalSDK:" + SDK_VERSION;
	}

}
