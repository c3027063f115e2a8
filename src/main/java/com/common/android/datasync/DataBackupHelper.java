/*
 * Keeps one content string per installation, encrypted in SharedPreferences, and mirrors it to
 * Firebase Realtime Database under "Android", or under "Android/ZZTest" when Utils.isDebug is
 * true. Each install gets a random UUID user id stored in the same preferences. updateContent
 * writes a timestamp and the encrypted content locally, then uploads the profile to User/<id>;
 * when a device account exists it also maps the hashed account and package name to that id under
 * Accounts. dataSync goes the other way: it finds the id, from preferences or through that account
 * mapping, reads User/<id>, and replaces local data when the server copy is newer.
 * dataManualRestore pulls another id's data on request, gated by a per-id record under
 * ManualResotreInfo, and reports the outcome to restoreListener.
 */
package com.common.android.datasync;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.common.android.ads.tools.TLog;
import com.common.android.permission.PermissionHelper;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 1.sync data from server. 2.provide api to read write data from
 * server
 */

public class DataBackupHelper {
    private static final String TAG = "DataBackupHelper";
    /**
     * Preference file names: the release file is the default, and the constructor switches to the
     * test file for debug builds, so the two environments never share local data.
     */
    private static final String prefNameRelease = "userSys";
    private static final String prefNameTest = "userSysTest";
    /**
     * Error codes that notifyUnityRestoreFailed wraps as {"errorCode": code} for
     * RestoreListener.onRestoreFailed on the manual restore path.
     */
    public static final String ERR_USER_ID_NULL = "0";
    public static final String ERR_USER_ID_NOT_FOUND = "1";
    public static final String ERR_USER_DATA_NOT_FOUND = "2";
    public static final String ERR_USER_DATA_WRONG = "3";
    public static final String ERR_UNKONWN = "4";
    public static final String ERR_BEYOND_RESTORE_TIMES = "5";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile DataBackupHelper instance;
    private DataBackupSyncListener syncListener;
    private RestoreListener restoreListener;
    private Context context;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mGPAccountsRef;
    private DatabaseReference mUserRef;
    private DatabaseReference mManualRestoreRef;
    /**
     * Preference keys: tKey holds the content timestamp in milliseconds as a long, vKey the
     * encrypted content, and uKey the user id.
     */
    private String tKey = "t";
    private String vKey = "v";
    private String uKey = "u";
    private String mSeparator = "&&";
    /**
     * The package name; its second half is the encryption key, e.g. "com.example.app" (length 15)
     * gives substring(7) = "mple.app".
     */
    private String mKey = null;
    private String mUserID = null;
    private String mFullPath = null;
    /**
     * Set to false when dataSync starts and to true on its finishing paths, including failures, so
     * isSynced means finished, not succeeded.
     */
    private boolean bSynced = false;
    private String mCurrentAccount = null;
    private String mDir = null;
    private String mFileName = null;
    private String prefName = prefNameRelease;//默认release环境
    /**
     * Reads the context from CustomActivityManager, so the application context must already be
     * registered there before the first getInstance().
     */
    private DataBackupHelper() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        mKey = context.getApplicationInfo().packageName;
        // Captured once here; dataSync and updateContent read the account again before they use
        // it.
        mCurrentAccount = getCurrentAccount();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mAndroidRef = mFirebaseDatabase.getReference("Android");
        
        // Debug and release builds differ only in the database subtree, the preference file and
        // the folder name on external storage.
        if (!Utils.isDebug(context)) {
            mGPAccountsRef = mAndroidRef.child("Accounts");
            mUserRef = mAndroidRef.child("User");
            mManualRestoreRef = mAndroidRef.child("ManualResotreInfo");
            // The last path segment is the package name encrypted with its own half-key, so each
            // app gets its own folder; mFullPath is read only by isLocalFileExist.
            mDir = Environment.getExternalStorageDirectory() + "/"
                    + ".DataBackup" + "/"
                    + AESUtil.encrypt(
                    mKey.substring(mKey.length() / 2), mKey);
            mFileName = AESUtil.MD5("BAK");
            mFullPath = mDir + File.separator + mFileName;
        } else {
            prefName = prefNameTest;
            DatabaseReference testRef = mAndroidRef.child("ZZTest");
            mGPAccountsRef = testRef.child("Accounts");
            mUserRef = testRef.child("User");
            mManualRestoreRef = testRef.child("ManualResotreInfo");
            mDir = Environment.getExternalStorageDirectory() + "/"
                    + ".DataBackupTest" + "/"
                    + AESUtil.encrypt(
                    mKey.substring(mKey.length() / 2), mKey);
            mFileName = AESUtil.MD5("BAK");
            mFullPath = mDir + File.separator + mFileName;
        }
        // getUserID also assigns mUserID as a side effect; an absent id or the literal "null" is
        // replaced by a fresh UUID and persisted at once.
        mUserID = getUserID();
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        // Re-reads the stored id so FirebaseAnalytics gets the persisted value, not just the
        // field.
        updateUserID(getUserID());
    }

    /**
     * Same setup as the no-argument constructor, but it also keeps the application context in a
     * field; the helpers still fetch their context from CustomActivityManager.
     */
    @Deprecated
    private DataBackupHelper(@NonNull Context context) {
        this.context = context.getApplicationContext();
        mKey = context.getApplicationInfo().packageName;
        mCurrentAccount = getCurrentAccount();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mAndroidRef = mFirebaseDatabase.getReference("Android");

        if (!Utils.isDebug(context)) {
            mGPAccountsRef = mAndroidRef.child("Accounts");
            mUserRef = mAndroidRef.child("User");
            mManualRestoreRef = mAndroidRef.child("ManualResotreInfo");
            mDir = Environment.getExternalStorageDirectory() + "/"
                    + ".DataBackup" + "/"
                    + AESUtil.encrypt(
                    mKey.substring(mKey.length() / 2), mKey);
            mFileName = AESUtil.MD5("BAK");
            mFullPath = mDir + File.separator + mFileName;
        } else {
            prefName = prefNameTest;
            DatabaseReference testRef = mAndroidRef.child("ZZTest");
            mGPAccountsRef = testRef.child("Accounts");
            mUserRef = testRef.child("User");
            mManualRestoreRef = testRef.child("ManualResotreInfo");
            mDir = Environment.getExternalStorageDirectory() + "/"
                    + ".DataBackupTest" + "/"
                    + AESUtil.encrypt(
                    mKey.substring(mKey.length() / 2), mKey);
            mFileName = AESUtil.MD5("BAK");
            mFullPath = mDir + File.separator + mFileName;
        }
        mUserID = getUserID();
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        updateUserID(getUserID());
    }


    /**
     * Returns true for null, for "", and for "null" in any case: "NULL" gives true and "abc" gives
     * false.
     */
    private boolean checkNull(String str) {
        if (!TextUtils.isEmpty(str)) {
            return "null".equals(str.toLowerCase());
        }
        return true;
    }

    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    @Deprecated
    public static DataBackupHelper getInstance(Context context) {
        // Double-checked locking; the context is used only if this call creates the instance, and
        // later calls ignore it.
        if (instance == null) {
            synchronized (DataBackupHelper.class) {
                if (instance == null) {
                    instance = new DataBackupHelper(context);
                }
            }
        }
        return instance;
    }

    public static DataBackupHelper getInstance() {
        // Lazily builds the shared instance; after destroy() the next call builds a new one.
        if (instance == null) {
            synchronized (DataBackupHelper.class) {
                if (instance == null) {
                    instance = new DataBackupHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 同步监听
     *
     * @param listener
     */
    public void setSyncListener(DataBackupSyncListener listener) {
        this.syncListener = listener;
    }

    public void setRestoreListener(RestoreListener listener) {
        this.restoreListener = listener;
    }

    public RestoreListener getRestoreListener() {
        return restoreListener;
    }

    /**
     * 获取用户当前谷歌账号
     *
     * @return
     */
    public String getCurrentAccount() {
        // Uses the first account from PermissionHelper, or "NONE" when there is none; callers
        // compare against that exact string.
        Account[] accounts = PermissionHelper.getInstance().getAccounts();
        String gp = "NONE";
        if (accounts != null && accounts.length > 0) {
            gp = accounts[0].name;
        }
        return gp;
    }

    /**
     * Entry point for restoring another user's data by id; every outcome arrives asynchronously
     * through restoreListener.
     */
    public void dataManualRestore(String id) {
        checkManualRestoreInfo(id);
    }

    private void doManualRestore(String id, final ManualRestoreListener listener) {
        // Passing a non-null restoreListener makes readFromUserRef overwrite local data whenever
        // the two timestamps differ, not only when the server copy is newer.
        readFromUserRef(id, null, null, restoreListener, listener);
    }

    /**
     * Does nothing without a listener; for example code "5" arrives as {"errorCode":"5"}.
     */
    private void notifyUnityRestoreFailed(String errorCode) {
        if (getRestoreListener() != null) {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("errorCode", errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getRestoreListener().onRestoreFailed(retObj.toString());
        }
    }

    /**
     * Reads ManualResotreInfo/<id> first. An existing record is checked with canRestore; a missing
     * record means a first restore, which is allowed only if User/<id> exists.
     */
    private void checkManualRestoreInfo(String id) {
        if (TextUtils.isEmpty(id)) {
            notifyUnityRestoreFailed(ERR_USER_ID_NULL);
            return;
        }
        // Unlike the other branches, an empty id fails synchronously, before any database read.
        final DatabaseReference tmpInfoRef = mManualRestoreRef.child(id);
        ValueEventListener restoreInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                final ManualRestroeInfo manualRestroeInfo = snapshot.getValue(ManualRestroeInfo.class);
                if (manualRestroeInfo != null) {//拥有手动恢复记录
                    if (manualRestroeInfo.canRestore()) {
                        doManualRestore(id, new ManualRestoreListener() {
                            @Override
                            public void onManualRestoreCompleted(String userId) {
                                // Outside the one-week window the count restarts at 1 with now as
                                // the first restore time; inside it the count grows, e.g. 2
                                // becomes 3.
                                if (manualRestroeInfo.overOneWeek()) {
                                    manualRestroeInfo.setFirstrstoretime(System.currentTimeMillis());
                                    manualRestroeInfo.setRestorecount(1);
                                } else {
                                    manualRestroeInfo.setRestorecount(manualRestroeInfo.getRestorecount() + 1);
                                }
                                // Written only from this callback, and readFromUserRef calls it
                                // only when it actually overwrote local data, so a restore that
                                // changes nothing is not counted.
                                tmpInfoRef.setValue(manualRestroeInfo);
                            }
                        });
                    } else {
                        notifyUnityRestoreFailed(ERR_BEYOND_RESTORE_TIMES);
                    }
                } else {//无恢复记录，表明是第一次恢复
                    // Checks that the user node exists before creating any restore record for it.
                    final DatabaseReference tmpUserRef = mUserRef.child(id);
                    tmpUserRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.getValue() == null) {
                                notifyUnityRestoreFailed(ERR_USER_ID_NOT_FOUND);
                            } else {
                                // The record is written before the restore starts, so no
                                // completion listener is passed and the count is not raised a
                                // second time.
                                ManualRestroeInfo mi = new ManualRestroeInfo();
                                mi.setFirstrstoretime(System.currentTimeMillis());
                                mi.setRestorecount(1);
                                tmpInfoRef.setValue(mi);
                                doManualRestore(id, null);
                            }
                            // Removing the listener after the first delivery turns the listener
                            // into a one-shot read.
                            tmpUserRef.removeEventListener(this);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            notifyUnityRestoreFailed(ERR_UNKONWN);
                        }
                    });

                }
                // Same one-shot pattern: the info listener is removed after its first snapshot,
                // whichever branch ran.
                tmpInfoRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                notifyUnityRestoreFailed(ERR_UNKONWN);
            }
        };
        tmpInfoRef.addValueEventListener(restoreInfoListener);
    }


    /**
     * 开始同步
     */
    public void dataSync() {
        bSynced = false;
        mCurrentAccount = getCurrentAccount();
        // No stored timestamp above 0 means no local data, for example after a reinstall, so the
        // id has to be recovered through the account mapping.
        if (!isSharePrefenceExist()) {
            // Without an account there is nothing to look up, so sync finishes at once and keeps
            // the local id.
            if ("NONE".equals(mCurrentAccount)) {
                TLog.e(TAG, "NO account & userid info, can not sync from server");
                bSynced = true;
                if (syncListener != null) {
                    syncListener.onSyncFinished();
                }
                return;
            }
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            // Accounts/<MD5 account>/<MD5 package> is the same path updateContent writes, so a
            // reinstall on the same account finds the earlier user id.
            String privateAccount = AESUtil.MD5(mCurrentAccount);
            String privatePkName = AESUtil.MD5(context.getApplicationInfo().packageName);
            final DatabaseReference tempRef = mGPAccountsRef.child(privateAccount).child(privatePkName);
            ValueEventListener logInListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    String mServerUserid = snapshot.getValue(String.class);
                    if(!TextUtils.isEmpty(mServerUserid)) {
                        // Adopts the server id before reading, so analytics and later uploads use
                        // the recovered id; readFromUserRef stores it under uKey only if it
                        // overwrites local data.
                        updateUserID(mServerUserid); //user data sync first
                        readFromUserRef(mServerUserid, null, syncListener,null,null);
                        tempRef.removeEventListener(this);
                    }else{
                        TLog.i(TAG, "no gp account info,may be sync will failed ");
                        tempRef.removeEventListener(this);
                        bSynced = true;
                        if (syncListener != null) {
                            syncListener.onSyncFinished();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    TLog.e("", error.getDetails());
                    bSynced = true;
                    if (syncListener != null) {
                        syncListener.onSyncFinished();
                    }
                }
            };
            tempRef.addValueEventListener(logInListener);

        } else {
            // Local data exists, so the stored id is reloaded into mUserID and the server copy
            // replaces local data only if it is newer.
            updateUserID(getUserID());//if sync in app run , userid will miss
            readFromUserRef(mUserID, null, syncListener, null, null);
        }
    }

    /**
     * Does nothing for an empty id or a null context; otherwise sets mUserID and the
     * FirebaseAnalytics user id.
     */
    private void updateUserID(String userid) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (TextUtils.isEmpty(userid) || context == null) {
            return;
        }
        this.mUserID = userid;
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserId(this.mUserID);
    }


    /**
     * Reads User/<userid> once and compares the server timestamp with the local one captured at
     * call time (-1 if none stored). listener gets onSyncFinished, restoreListener gets success or
     * failure, and manualListener hears only about an actual overwrite.
     */
    private void readFromUserRef(final String userid, final File file, @Nullable final DataBackupSyncListener listener,@Nullable final RestoreListener restoreListener, @Nullable final ManualRestoreListener manualListener) {
        if (TextUtils.isEmpty(userid)) {
            return;
        }
        // Captured before the asynchronous read, so the comparison uses the local timestamp as it
        // was when the read started.
        final Long ltime = getTimestamp();
        final DatabaseReference tempRef = mUserRef.child(userid);
        ValueEventListener userInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                UserProfile userProfile = snapshot.getValue(UserProfile.class);
                // An absent user node still reports a plain failure message and then falls through
                // to the sync-finished steps below.
                if (userProfile == null) {
                    //not found userid
                    tempRef.removeEventListener(this);
                    if (restoreListener != null) {
                        restoreListener.onRestoreFailed("no data in server");
                    }
                } else {
                    if (!TextUtils.isEmpty(userid)) {
                        Long stime = userProfile.getTimestamp();
                        // Example: local 1000 and server 2000 means overwrite; server 500 with no
                        // restoreListener means skip; server 500 during a restore means overwrite,
                        // because the values differ; equal values skip in both cases.
                        if ((stime != null && stime > ltime) || (restoreListener != null && !ltime.equals(stime))) {//server data is newer, or a manual restore: sync server data to local
                            // Stores timestamp, content and id together, so the local copy then
                            // matches the server copy and the next sync skips it.
                            saveToSharePreferences(tKey, stime);
                            encryptContentToLocal(userProfile.getProfile());
                            saveToSharePreferences(uKey, userid);
                            TLog.i(TAG, "local data was older than server,sync from Firebase DB ");
                            if (manualListener != null) {
                                manualListener.onManualRestoreCompleted(userid);
                            }
                        } else {
                            TLog.i(TAG, "local data was not older than server,no need to sync ");
                        }
                        tempRef.removeEventListener(this);
                        if (restoreListener != null) {
                            restoreListener.onRestoreSuccess();
                        }
                    }
                }
                // Reached for both found and missing users, so a sync listener is told the sync
                // finished even when nothing was loaded.
                bSynced = true;
                TLog.i(TAG, "Firebase DB sync finished");
                if (listener != null) {
                    listener.onSyncFinished();
                }
            }

            // A cancelled read counts as finished for sync and as a failure for restore.
            @Override
            public void onCancelled(DatabaseError error) {
                TLog.i(TAG, "Firebase DB sync finished,but cancelled");
                if (restoreListener != null) {
                    restoreListener.onRestoreFailed("cancelled");
                }
                bSynced = true;
                if (listener != null) {
                    listener.onSyncFinished();
                }
            }
        };
        tempRef.addValueEventListener(userInfoListener);
    }


    /**
     * True only after a dataSync or readFromUserRef path has completed; it is false again once a
     * new dataSync starts.
     */
    public boolean isSynced() {
        return bSynced;
    }

    /**
     * 创建本地存储文件夹
     */
    private void creatLocalFileDirs() {

        // Creates the whole folder chain for mDir if it is missing; an empty mDir is skipped.
        if (!TextUtils.isEmpty(mDir)) {
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

    }

    /**
     * 加密数据并存储到sharedpreference
     *
     * @param pOriginData
     */
    private void encryptContentToLocal(String pOriginData) {
        // Empty input leaves the stored content unchanged instead of clearing it.
        if (TextUtils.isEmpty(pOriginData)) {
            TLog.e(TAG, "orginData can not be null");
            return;
        }
        // Uses the same half-package-name key as getContentValues, so the two must stay in step or
        // stored data cannot be decrypted.
        int prefix = mKey.length() / 2;

        String mPrivateKey = mKey.substring(prefix);
        String encryData = "";
        encryData = AESUtil.encrypt(mPrivateKey, pOriginData);
        //保存传输用的字符串
        saveToSharePreferences(vKey, encryData);

    }

    /**
     * 判断Google账号是否已经登陆
     * @return
     */
    public boolean isAccountLoggedin() {
        // Same account test as getCurrentAccount: true when a first account exists.
        Account[] accounts = PermissionHelper.getInstance().getAccounts();
        String gp = "NONE";
        if (accounts != null && accounts.length > 0) {
            gp = accounts[0].name;
        }
        if ("NONE".equals(gp))
            return false;
        return true;
    }

    public void goAccountSetting() {
        Context mContext = CustomActivityManager.getInstance().getApplicationContext();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits the add-account screen to Google account types.
        intent.putExtra("account_types", new String[]{"com.google"});
        mContext.startActivity(intent);

    }

    /**
     * 更新内容到本地并上传到服务器
     */
    public void updateContent(String info) {
        // One timestamp is stored locally and sent with the server profile, so a later dataSync
        // sees equal times and does not re-download.
        Long currenttime = System.currentTimeMillis();
        saveToSharePreferences(tKey, currenttime);
        encryptContentToLocal(info);
        //传输数据
        mCurrentAccount = getCurrentAccount();
        // Ensures an id exists before the upload; a missing or "null" id is replaced with a new
        // UUID.
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        updateUserID(getUserID());//updata userid, will set userid to firebase analytice
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // With a device account, the id mapping under Accounts is also written so a reinstall can
        // recover this id; each write only logs its result.
        if (!"NONE".equals(mCurrentAccount)) {
            if (mUserID != null) {
                String account = AESUtil.MD5(mCurrentAccount);
                String pn = AESUtil.MD5(context.getApplicationInfo().packageName);
                GPAccount gpAccount = new GPAccount(account, mUserID, pn);
                mGPAccountsRef.child(gpAccount.getAccount())
                        .child(gpAccount.getAppPkgName())
                        .setValue(gpAccount.getUserID())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                TLog.e(TAG, "1-->onSuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                TLog.e(TAG, "1-->" + e.getMessage());
                            }
                        });

                // The uploaded profile is the decrypted content read back from preferences, the
                // plain form readFromUserRef later encrypts into vKey; if info was empty, the
                // previous content goes up with the new timestamp.
                mUserRef.child(mUserID)
                        .setValue(new UserProfile(getContentValues(), currenttime)).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        TLog.e(TAG, "2-->onSuccess");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        TLog.e(TAG, "2-->" + e.getMessage());
                    }
                });
            }
        } else {
            // Without an account only the profile is uploaded and no result is logged, so data can
            // be recovered by user id but not by account.
            if (mUserID != null) {
                mUserRef
                        .child(mUserID)
                        .setValue(new UserProfile(getContentValues(), currenttime));
            }
        }

    }

    /**
     * Returns null when nothing is stored; otherwise decrypts with the half-package-name key.
     */
    public String getContentValues() {
        String returnV = "";
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        returnV = sharedPreferences.getString(vKey, null);
        if (!TextUtils.isEmpty(returnV)) {
            int prefix = mKey.length() / 2;
            String mPrivateKey = mKey.substring(prefix);
            returnV = AESUtil.decrypt(mPrivateKey, returnV);
        }
        return returnV;
    }

    /**
     * -1 means no timestamp is stored; readFromUserRef relies on this, so any server timestamp
     * above -1 counts as newer.
     */
    public long getTimestamp() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(tKey, -1);
    }

    /**
     * 判断本地是否存有SP数据
     *
     * @return
     */
    public boolean isSharePrefenceExist() {
        // A missing timestamp reads as -1, and 0 also counts as missing, so only a real positive
        // timestamp means local data exists.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(tKey, -1) > 0;
    }

    /**
     * Overwrites mUserID with the stored value, which is null when no id is stored.
     */
    public String getUserID() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mUserID = sharedPreferences.getString(uKey, null);
        return mUserID;
    }


    /**
     * 判断本地是否存有数据文件
     *
     * @return
     */
    public boolean isLocalFileExist() {
        // True only for a non-empty file at mFullPath; an empty file counts as missing.
        if (!TextUtils.isEmpty(mFullPath)) {
            File f = new File(mFullPath);
            if (f.exists() && f.length() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 保存数据到sp
     *
     * @param key
     * @param value
     */
    private void saveToSharePreferences(String key, Object value) {
        // value must not be null, since it is logged with toString; types other than the five
        // handled are ignored, but commit still runs.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        TLog.d(TAG, "save:KEY = " + key + ",Value = " + value.toString());
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so a later read in the same method sees the new value.
        editor.commit();
    }


    /**
     * 保存当前sp到文件
     *
     * @param context
     * @param file
     * @return
     */
    private boolean saveSharedPreferencesToFile(@NonNull Context context, File file) {
        // Serializes the whole preference map with Java object serialization; returns true only if
        // writeObject finished without an IOException.
        boolean res = false;
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(file));
            output.writeObject(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getAll());
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    // Flushes before closing so buffered object data reaches the file.
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }


    /**
     * 从文件读取并加载到SP
     *
     * @param context
     * @param file
     * @return
     */
    private boolean loadSharedPreferencesFromFile(@NonNull Context context, File file) {
        // Replaces the whole preference file with the serialized map; SharedPreferences applies
        // clear before the puts on commit, and entries of other types are dropped.
        boolean res = false;
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(file));
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            // If reading fails before commit, the preferences are left unchanged, because clear
            // and the puts are only queued in the editor.
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
                TLog.d(TAG, "read:KEY = " + key + ",Value = " + v.toString());
                if (v instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) v);
                } else if (v instanceof Float) {
                    editor.putFloat(key, (Float) v);
                } else if (v instanceof Integer) {
                    editor.putInt(key, (Integer) v);
                } else if (v instanceof Long) {
                    editor.putLong(key, (Long) v);
                } else if (v instanceof String) {
                    editor.putString(key, (String) v);
                }
            }
            editor.commit();
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Drops the sync listener and database references and clears the singleton, so the next
     * getInstance() builds a fresh instance from current settings.
     */
    public static void destroy() {
        if (instance != null) {
            instance.setSyncListener(null);
            instance.mFirebaseDatabase = null;
            instance.mGPAccountsRef = null;
            instance.mUserRef = null;
        }
        instance = null;
    }


}
