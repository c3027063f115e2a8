/*
 * Keeps a small record of a timestamp, an encoded content string and a user ID in private
 * SharedPreferences, and mirrors it to a remote JSON store over HTTP. A lazily created singleton
 * builds the remote and local paths once in init, using a test tree and a separate preference file
 * in debug builds, and makes sure a user ID is stored. dataSync pulls server data when it is newer
 * than the local timestamp; with no local record, it first looks up the user ID under the
 * signed-in account. updateContent stores new content locally and patches it to the server.
 * dataManualRestore overwrites local data from the server while a per-user restore record on the
 * server allows it, and every network call is asynchronous, reporting only through the sync and
 * restore listeners.
 */
package com.common.android.datasync;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.permission.PermissionHelper;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据备份：备份存储结构：
 *               第一步：通过UUID方式生成唯一用户ID
 *               第二步：由共享数据库保存用户ID，Google账号，登录的App包名的对应关系
 *               第三步：由数据库保存用户ID与用户数据对应关系
 * 备份只是备份关键数据
 */
public class DataBackupURLHelper {
    private static final String TAG = "DataBackupURLHelper";

    /**
     * Path segments joined under the base URL in init: release builds use ROOT, debug builds
     * TEST_ROOT, and each is followed by ACCOUNTS, USER or MANUAL_RESTORE_INFO.
     */
    private static final String ROOT = "Android";
    private static final String TEST_ROOT = ROOT + "/ZZTest";
    private static final String ACCOUNTS = "Accounts";
    private static final String USER = "User";
    private static final String MANUAL_RESTORE_INFO = "ManualResotreInfo";
    /**
     * Class names that loadSharedPreferencesFromFile lets its object stream resolve; any other
     * class named in the file makes resolveClass throw InvalidClassException, so only maps of
     * these boxed values and strings can be read back.
     */
    private static final Set<String> PREF_FILE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.String"));
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile DataBackupURLHelper instance;
    private Context context;
    /**
     * Query suffix appended after every ".json" path; init sets it from getAuthToken, and it stays
     * empty when no token is configured.
     */
    private String token = "";
    /**
     * Preference keys: tKey holds the last-update time as a long, vKey the encoded content string
     * and uKey the user ID.
     */
    private String tKey = "t";
    private String vKey = "v";
    private String uKey = "u";
    private String mSeparator = "&&";
    /**
     * Application package name; its second half is the key handed to AESUtil for the content and
     * for the backup directory name.
     */
    private String mKey = null;
    /**
     * Cached user ID; getUserID overwrites it from preferences on every call, and updateUserID
     * sets it only when given a non-empty ID.
     */
    private String mUserID = null;
    private String mFullPath = null;
    /**
     * Cleared at the start of dataSync and set true on each path that reports onSyncFinished, so
     * isSynced tells whether the last sync has ended.
     */
    private boolean bSynced = false;
    /**
     * Name of the first device account, or "NONE" when there is none; refreshed at the start of
     * dataSync and updateContent.
     */
    private String mCurrentAccount = null;

    //文件路径
    private String mDir = null;
    /**
     * Joined with mDir to form mFullPath, the file that isLocalFileExist checks.
     */
    private String mFileName = null;

    private String mFirebaseDatabase;
    /**
     * Remote base paths ending in "/", built in init; callers append an ID or hash, then ".json"
     * and the token.
     */
    private String mGPAccountsRef;
    private String mUserRef;
    private String mManualRestoreRef;
    /**
     * Receives onSyncFinished once a dataSync has ended.
     */
    private DataBackupSyncListener syncListener;
    private RestoreListener restoreListener;

    /**
     * Debug builds switch prefName to the test file in init, so debug and release data sit in
     * separate preference files.
     */
    private static final String prefNameRelease = "userSys";
    private static final String prefNameTest = "userSysTest";
    private String prefName = prefNameRelease;
    /**
     * Default base only; both constructors replace it with the meta-data value from
     * getCloudFlareBaseUrl, which can be null.
     */
    private String mDataBaseUrl = "https://backup-db.example/";

    /**
     * Codes sent as "errorCode" in the JSON given to onRestoreFailed; ERR_USER_ID_NULL is sent for
     * an empty ID, ERR_USER_ID_NOT_FOUND when the server has no user data and
     * ERR_BEYOND_RESTORE_TIMES when canRestore refuses.
     */
    public static final String ERR_USER_ID_NOT_FOUND = "1";
    public static final String ERR_USER_ID_NULL = "0";
    public static final String ERR_USER_DATA_NOT_FOUND = "2";
    public static final String ERR_USER_DATA_WRONG = "3";
    public static final String ERR_UNKONWN = "4";
    public static final String ERR_BEYOND_RESTORE_TIMES = "5";

    /**
     * Keeps the application context in a field, but init and the helpers below read the context
     * from CustomActivityManager.
     */
    @Deprecated
    private DataBackupURLHelper(@NonNull Context context) {
        this.context = context.getApplicationContext();
        mKey = context.getApplicationInfo().packageName;
        mCurrentAccount = getCurrentAccount();
        mDataBaseUrl = getCloudFlareBaseUrl();
        // init builds its paths from mKey and mDataBaseUrl, so both must be assigned first.
        init(context);
    }

    /**
     * Takes the context from CustomActivityManager, which must already hold the application
     * context, or the packageName lookup throws NullPointerException.
     */
    private DataBackupURLHelper() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        mKey = context.getApplicationInfo().packageName;
        mCurrentAccount = getCurrentAccount();
        mDataBaseUrl = getCloudFlareBaseUrl();
        init(context);
    }

    /**
     * The context argument counts only on the first call; once an instance exists, it is returned
     * unchanged.
     */
    @Deprecated
    public static DataBackupURLHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DataBackupURLHelper.class) {
                if (instance == null) {
                    instance = new DataBackupURLHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The outer check skips locking once the instance exists; the inner check, under the class
     * lock, stops two racing threads from each building one.
     */
    public static DataBackupURLHelper getInstance() {
        if (instance == null) {
            synchronized (DataBackupURLHelper.class) {
                if (instance == null) {
                    instance = new DataBackupURLHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "?auth=" plus the TMP_AUTH meta-data value, or "" when the context or value is
     * missing; callers append it directly after ".json", so it must start with "?" or be empty.
     */
    private String getAuthToken() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return "";
        }
        String token = AdsTools.getMetaData(context, "TMP_AUTH");
        if (checkNull(token)) {
            return "";
        } else {
            return "?auth=" + token;
        }
    }

    /**
     * Looks up the firebase_database_url string resource by name and adds a trailing "/" so that
     * paths can be appended.
     */
    private String getFirebaseDbUrl() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        String pkgName = context.getApplicationInfo().packageName;
        int id = context.getResources().getIdentifier("firebase_database_url", "string", pkgName);
        String dbString = context.getResources().getString(id);
        if (!checkNull(dbString)) {
            if (!dbString.endsWith("/")) {
                dbString = dbString + "/";
            }
        }
        return dbString;
    }

    /**
     * Adds a missing trailing "/", e.g. a value "base" becomes "base/", so init can append ROOT
     * directly; empty or "null" values come back unchanged.
     */
    private String getCloudFlareBaseUrl() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        String dbString = AdsTools.getMetaData(context, "CLOUD_FLARE_URL");
        if (!checkNull(dbString)) {
            if (!dbString.endsWith("/")) {
                dbString = dbString + "/";
            }
        }
        return dbString;
    }

    /**
     * The two branches differ only in the remote root segment, the local directory prefix and, in
     * debug, the preference file; prefName must be switched before getUserID below reads
     * preferences.
     */
    private void init(Context mContext) {
        if (!Utils.isDebug(mContext)) {
            mGPAccountsRef = mDataBaseUrl + ROOT + "/" + ACCOUNTS + "/";
            mUserRef = mDataBaseUrl + ROOT + "/" + USER + "/";
            mManualRestoreRef = mDataBaseUrl + ROOT + "/" + MANUAL_RESTORE_INFO + "/";


            // The directory name is AESUtil.encrypt applied to the package name, keyed by its
            // second half; for a 20-character package name, mKey.length() / 2 is 10, and the key
            // is characters 10 to 19.
            mDir = Environment.getExternalStorageDirectory()
                    + "/.DataBackup/" + AESUtil.encrypt(mKey.substring(mKey.length() / 2), mKey);

            // Both branches use the same file name, so only mDir keeps release and debug files
            // apart.
            mFileName = AESUtil.MD5("BAK");
            mFullPath = mDir + File.separator + mFileName;
        } else {
            prefName = prefNameTest;

            mGPAccountsRef = mDataBaseUrl + TEST_ROOT + "/" + ACCOUNTS + "/";
            mUserRef = mDataBaseUrl + TEST_ROOT + "/" + USER + "/";
            mManualRestoreRef = mDataBaseUrl + TEST_ROOT + "/" + MANUAL_RESTORE_INFO + "/";

            mDir = Environment.getExternalStorageDirectory()
                    + "/.DataBackupTest/" + AESUtil.encrypt(mKey.substring(mKey.length() / 2), mKey);

            mFileName = AESUtil.MD5("BAK");
            mFullPath = mDir + File.separator + mFileName;

        }
        // Computed after the paths and before any request, since every URL built later appends it.
        token = getAuthToken();

        // On first run, no ID is stored, so a random UUID is created and saved under uKey; later
        // runs reuse the stored ID.
        mUserID = getUserID();
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        // Re-reads preferences, which already hold the new UUID because the save commits
        // synchronously, and passes the ID to FirebaseAnalytics.setUserId.
        updateUserID(getUserID());
    }

    public void setSyncListener(DataBackupSyncListener syncListener) {
        this.syncListener = syncListener;
    }

    public void setRestoreListener(RestoreListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    public RestoreListener getRestoreListener() {
        return restoreListener;
    }

    /**
     * Only the first account PermissionHelper returns is used; the "NONE" sentinel is what
     * dataSync, updateContent and isAccountLoggedin compare against to mean no account.
     */
    public String getCurrentAccount() {
        Account[] datas = PermissionHelper.getInstance().getAccounts();
        return (datas != null && datas.length > 0) ? datas[0].name : "NONE";
    }

    /**
     * 手工恢复需要的同步(直接覆盖本地数据，不需要考虑其他)
     * 需要判断恢复次数是否超限(每周重置恢复计数),超限则直接告诉unity不能恢复，不再执行同步
     */
    public void dataManualRestore(String userId) {
        // The ID check, the count check and the restore all run in checkManualRestoreInfo; the
        // outcome arrives only through the restore listener.
        checkManualRestoreInfo(userId);
    }

    /**
     * Passing the restore listener makes readFromUserRef overwrite local data whenever the server
     * timestamp differs from the local one, not only when it is newer.
     */
    private void doManualRestore(String userId, ManualRestoreListener manualListener) {
        //直接覆盖本地数据
        readFromUserRef(userId, null, null, getRestoreListener(), manualListener);
    }

    /**
     * Builds {"errorCode": code}, e.g. ERR_BEYOND_RESTORE_TIMES gives {"errorCode":"5"}; does
     * nothing when no restore listener is set.
     */
    private void notifyUnityRestoreFailed(final String errMsg) {
        if (getRestoreListener() != null) {
            JSONObject jMessage = new JSONObject();
            try {
                jMessage.put("errorCode", errMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getRestoreListener().onRestoreFailed(jMessage.toString());
        }
    }

    /**
     * After fetching this user's restore record, one of two paths runs. An existing record must
     * pass canRestore, and after a completed restore its count goes up by one, or resets to 1 with
     * a new first time when overOneWeek is true. No record means a first restore: it is allowed
     * only if the server holds user data for the ID, and then a record with count 1 is written.
     */
    private void checkManualRestoreInfo(final String userId) {
        if (checkNull(userId)) {
            notifyUnityRestoreFailed(ERR_USER_ID_NULL);
            return;
        }
        // Record path: the restore base, then the user ID, ".json" and the token.
        final String tmpInfoRef = mManualRestoreRef + userId + ".json" + token;
        HttpUtils.doGetAsyn(tmpInfoRef, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                Gson gson = new Gson();
                // An empty body or the text "null" counts as no record, through checkNull.
                ManualRestroeInfo manualRestroeInfo = checkNull(result) ? null : gson.fromJson(result, ManualRestroeInfo.class);
                if (manualRestroeInfo != null) {
                    if (manualRestroeInfo.canRestore()) {
                        doManualRestore(userId, new ManualRestoreListener() {
                            @Override
                            public void onManualRestoreCompleted(String userId) {
                                //更新恢复信息
                                if (manualRestroeInfo.overOneWeek()) {
                                    // The weekly window has passed, so a new window starts now
                                    // with this restore as its first.
                                    manualRestroeInfo.setFirstrstoretime(System.currentTimeMillis());
                                    manualRestroeInfo.setRestorecount(1);
                                } else {
                                    manualRestroeInfo.setRestorecount(manualRestroeInfo.getRestorecount() + 1);
                                }
                                try {
                                    String updateString = gson.toJson(manualRestroeInfo);
                                    // The PATCH response is ignored, so if the write fails, the
                                    // server keeps the old count and no one is told.
                                    HttpUtils.doPatchAsyn(tmpInfoRef, updateString, new HttpUtils.CallBack() {
                                        @Override
                                        public void onRequestComplete(String result) {
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // canRestore refused, so no data is fetched and the listener gets the
                        // limit code.
                        notifyUnityRestoreFailed(ERR_BEYOND_RESTORE_TIMES);
                    }
                } else {//第一次恢复，查找旧的用户数据
                    // With no restore record, the user's data must exist first; an ID with no data
                    // gets ERR_USER_ID_NOT_FOUND, and no record is written.
                    HttpUtils.doGetAsyn(mUserRef + userId + ".json" + token, new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            if (checkNull(result)) {//没有同步旧数据
                                notifyUnityRestoreFailed(ERR_USER_ID_NOT_FOUND);
                                return;
                            }
                            ManualRestroeInfo newRestoreInfo = new ManualRestroeInfo();
                            newRestoreInfo.setFirstrstoretime(System.currentTimeMillis());
                            newRestoreInfo.setRestorecount(1);
                            try {
                                String updateString = gson.toJson(newRestoreInfo);
                                HttpUtils.doPatchAsyn(tmpInfoRef, updateString, new HttpUtils.CallBack() {
                                    @Override
                                    public void onRequestComplete(String result) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // No ManualRestoreListener is passed, because the count-1 record was
                            // written just above; that PATCH and the restore run asynchronously,
                            // with no order between them.
                            doManualRestore(userId, null);
                        }
                    });

                }
            }
        });
    }

    /**
     * Treats null, "" and "null" in any letter case as missing, e.g. "NULL" gives true, so a
     * response body of null counts as absent.
     */
    private boolean checkNull(String string) {
        return TextUtils.isEmpty(string) ? true : "null".equals(string.toLowerCase());
    }

    /**
     * 从服务器同步数据到本地
     * 逻辑说明：
     * 1、没本地数据且没登录账号，不能同步。
     * 2、没本地数据但有账号，要去共享数据库找用户ID，没找到则不能同步，找到则同步数据;有本地数据，直接用本地ID同步;
     */
    public void dataSync() {
        // Cleared first, so isSynced reports false until one of the branches below finishes.
        bSynced = false;

        mCurrentAccount = getCurrentAccount();
        // No positive timestamp in preferences means no local data, whatever the other keys hold.
        if (!isSharePrefenceExist()) {
            if ("NONE".equals(mCurrentAccount)) {
                TLog.e(TAG, "NO account & userid info, can not sync from server");
                bSynced = true;
                if (syncListener != null) {
                    syncListener.onSyncFinished();
                }
            } else {
                final Context context = CustomActivityManager.getInstance().getApplicationContext();
                // The account name and package name both go through AESUtil.MD5 to form the path
                // <accounts>/<account>/<package>.json, the entry that updateContent writes; the
                // response body is used as the user ID as is.
                String account = AESUtil.MD5(mCurrentAccount);
                String appPkgName = AESUtil.MD5(context.getApplicationInfo().packageName);
                HttpUtils.doGetAsyn(mGPAccountsRef + account + "/" + appPkgName + ".json" + token, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        if (!checkNull(result)) {
                            // Adopts the server's ID before reading; readFromUserRef also saves it
                            // under uKey when it copies data.
                            updateUserID(result);
                            readFromUserRef(result, null, syncListener, null, null);
                        } else {
                            TLog.i(TAG, "no gp account info,may be sync will failed ");
                            bSynced = true;
                            if (syncListener != null) {
                                syncListener.onSyncFinished();
                            }
                        }
                    }
                });
            }
        } else {
            // Local data exists, so the stored ID is used without any account lookup.
            updateUserID(getUserID());
            readFromUserRef(mUserID, null, syncListener, null, null);
        }
    }

    /**
     * Empty IDs and a missing context are ignored, and mUserID then keeps its previous value.
     */
    private void updateUserID(String requireUserId) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (checkNull(requireUserId) || context == null) {
            return;
        }
        mUserID = requireUserId;
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserId(mUserID);
    }


    /**
     * Copies the server profile into preferences when the server timestamp is greater than the
     * local one: server 1700 against local 1500 copies, 1500 against 1500 does not. With a restore
     * listener, any difference copies, so an older server copy also overwrites. The sync listener
     * always gets onSyncFinished, and the restore listener hears success or failure.
     */
    private void readFromUserRef(final String userId, final File sPref, final DataBackupSyncListener syncListener, final RestoreListener restoreListener, final ManualRestoreListener manualListener) {
        if (checkNull(userId)) {
            return;
        }
        // Read before the request, so the comparison uses the local time as it was when the sync
        // started; with nothing saved it is -1, and any server time of 0 or more wins.
        final Long lLocalTimestamp = getTimestamp();
        HttpUtils.doGetAsyn(mUserRef + userId + ".json" + token, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                Gson gson = new Gson();
                UserProfile userProfile = checkNull(result) ? null : gson.fromJson(result, UserProfile.class);
                if (userProfile != null) {
                    if (!checkNull(userId)) {
                        Long lServerTimestamp = userProfile.getTimestamp();
                        if ((lServerTimestamp != null && lServerTimestamp > lLocalTimestamp) || (restoreListener != null && !lLocalTimestamp.equals(lServerTimestamp))) {//server data is newer, or a manual restore: sync server data to local
                            // Writes the timestamp, then the content, then the user ID, each
                            // committed synchronously.
                            saveToSharePreferences(tKey, lServerTimestamp);
                            encryptContentToLocal(userProfile.getProfile());
                            saveToSharePreferences(uKey, userId);
                            TLog.i(TAG, "local data was older than server,sync from Firebase DB ");
                            if (manualListener != null) {
                                manualListener.onManualRestoreCompleted(userId);
                            }
                        } else {
                            TLog.i(TAG, "local data was not older than server,no need to sync ");
                        }
                        // Success is reported whenever the server had a profile, whether or not
                        // data was copied.
                        if (restoreListener != null) {
                            restoreListener.onRestoreSuccess();
                        }
                    }
                } else {
                    if (restoreListener != null) {
                        restoreListener.onRestoreFailed("no data in server");
                    }
                }
                // Runs on both outcomes, so the sync listener gets onSyncFinished even when the
                // server had nothing.
                bSynced = true;
                TLog.i(TAG, "Firebase DB sync finished");
                if (syncListener != null) {
                    syncListener.onSyncFinished();
                }
            }
        });
    }

    public boolean isSynced() {
        return bSynced;
    }

    /**
     * Creates mDir and any missing parents; does nothing when the path is empty or already exists.
     */
    private void creatLocalFileDirs() {
        if (!checkNull(mDir)) {
            File file = new File(mDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Empty input is logged and skipped, leaving the previous vKey value in place; the key is the
     * same package-name half that getContentValues uses to decode.
     */
    private void encryptContentToLocal(String orginData) {
        if (checkNull(orginData)) {
            TLog.e(TAG, "orginData can not be null");
            return;
        }
        String encrypted = AESUtil.encrypt(mKey.substring(mKey.length() / 2), orginData);
        saveToSharePreferences(vKey, encrypted);
    }

    /**
     * 如果当前没有登录谷歌账号，则无法正常同步数据
     *
     * @return true: 已经登录了账号，否则没有登录
     */
    public boolean isAccountLoggedin() {
        return !"NONE".equals(getCurrentAccount());
    }

    /**
     * 跳转到谷歌账号设置界面
     */
    public void goAccountSetting() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the application
        // context and not from an Activity; EXTRA_ACCOUNT_TYPES limits the screen to the
        // "com.google" account type.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        Intent afIntent = (new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        afIntent.putExtra(android.provider.Settings.EXTRA_ACCOUNT_TYPES,
                new String[]{"com.google"});

        context.startActivity(afIntent);
    }

    /**
     * 保存内容到本地，并以更新的方式同步到服务器
     */
    public void updateContent(String stringDatas) {
        // One timestamp is saved locally and put in the uploaded UserProfile, so both copies carry
        // the same time and a later dataSync treats them as equal.
        Long lLastTime = System.currentTimeMillis();
        saveToSharePreferences(tKey, lLastTime);
        encryptContentToLocal(stringDatas);
        mCurrentAccount = getCurrentAccount();
        // Creates and stores an ID when none is cached, so the upload paths below have an ID to
        // use.
        if (checkNull(mUserID)) {
            mUserID = UUID.randomUUID().toString();
            saveToSharePreferences(uKey, mUserID);
        }
        updateUserID(getUserID());
        if (!"NONE".equals(mCurrentAccount)) { //有登录账号时，同时更新账号与用户ID的对应关系
            if (mUserID != null) {
                String account = AESUtil.MD5(mCurrentAccount);
                String appPkgName = AESUtil.MD5(CustomActivityManager.getInstance().getApplicationContext().getApplicationInfo().packageName);
                GPAccount gpAccount = new GPAccount(account, mUserID, appPkgName);
                // The PATCH goes to the account hash with body {"<package hash>":"<user ID>"}, so
                // only this app's entry under that account is replaced.
                String strAccountUrl = mGPAccountsRef + gpAccount.getAccount() + ".json" + token;
                final String strUserIdUrl = mUserRef + mUserID + ".json" + token;
                try {
                    String updateStringG = "{" + "\"" + gpAccount.getAppPkgName() + "\"" + ":" + "\"" + gpAccount.getUserID() + "\"" + "}"; //只更新当前应用对应的用户ID
                    HttpUtils.doPatchAsyn(strAccountUrl, updateStringG, new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                        }
                    });
                    // getContentValues decodes what encryptContentToLocal just stored, so the
                    // profile holds the plain content passed in.
                    UserProfile updateUserProfile = new UserProfile(getContentValues(), lLastTime);
                    Gson gsonU = new Gson();
                    String updateStringU = gsonU.toJson(updateUserProfile);
                    HttpUtils.doPatchAsyn(strUserIdUrl, updateStringU, new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without an account, only the user data is uploaded; no account entry is written, so
            // dataSync with no local data cannot find this ID by account.
            if (mUserID != null) {
                final String strUserIdUrl = mUserRef + mUserID + ".json" + token;
                try {
                    UserProfile updateUserProfile = new UserProfile(getContentValues(), lLastTime);
                    Gson gsonU = new Gson();
                    String updateStringU = gsonU.toJson(updateUserProfile);
                    HttpUtils.doPatchAsyn(strUserIdUrl, updateStringU, new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the decoded content, or the raw stored value (null, "" or "null") when nothing
     * usable is stored.
     */
    public String getContentValues() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sPfer = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String encryptedAllDataString = sPfer.getString(vKey, null);
        String result = "";
        if (!checkNull(encryptedAllDataString)) {
            result = AESUtil.decrypt(mKey.substring(mKey.length() / 2), encryptedAllDataString);
        } else {
            result = encryptedAllDataString;
        }
        return result;
    }

    /**
     * Gives -1 when no timestamp has been saved; readFromUserRef and isSharePrefenceExist both
     * rely on that default.
     */
    public long getTimestamp() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sPfer = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sPfer.getLong(tKey, -1);
    }

    /**
     * A stored timestamp above zero is the only test for local data; the content and ID keys are
     * not checked.
     */
    public boolean isSharePrefenceExist() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sPfer = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sPfer.getLong(tKey, -1) > 0;
    }

    /**
     * Also overwrites mUserID with the stored value, which can be null.
     */
    public String getUserID() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sPfer = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mUserID = sPfer.getString(uKey, null);
        return mUserID;
    }

    /**
     * True only for a non-empty file at mFullPath.
     */
    public boolean isLocalFileExist() {
        if (!checkNull(mFullPath)) {
            File file = new File(mFullPath);
            if (file.exists() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Boolean, Float, Integer, Long and String values are written, and other types are
     * skipped. Each write commits synchronously, so the next read sees it. value must be non-null,
     * since it is logged through toString().
     */
    private void saveToSharePreferences(String key, Object value) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        TLog.d(TAG, "save:KEY = " + key + ",Value = " + value.toString());
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue()).commit();
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue()).commit();
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue()).commit();
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue()).commit();
        } else if (value instanceof String) {
            editor.putString(key, ((String) value)).commit();
        }
    }

    /**
     * @param sPref sPref指向待写的文件
     * @return true: 写文件成功
     */
    private boolean saveSharedPreferencesToFile(@NonNull Context context, File sPref) {
        // Writes the whole getAll() map as one serialized object, the format
        // loadSharedPreferencesFromFile reads; returns false on any IO error, and the stream is
        // flushed and closed in finally either way.
        boolean result = false;
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(sPref));
            Map<String, ?> map = pref.getAll();
            output.writeObject(map);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param sPref   sPref指向待读的文件
     * @return true: 成功读文件成功
     */
    private boolean loadSharedPreferencesFromFile(@NonNull Context context, File sPref) {
        boolean result = false;
        ObjectInputStream input = null;
        try {
            // Rejects any class outside PREF_FILE_CLASSES before it is resolved, so the stream can
            // only rebuild the allowed map and value types.
            input = new ObjectInputStream(new FileInputStream(sPref)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!PREF_FILE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported class in preferences file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // clear() is staged before the map is read, but nothing is committed unless reading
            // succeeds, so a failed read leaves preferences as they were.
            SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            editor.clear();
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
                TLog.d(TAG, "read:KEY = " + key + ",Value = " + v.toString());
                // Uses the same type cases as saveToSharePreferences; values of other allowed
                // types, such as HashSet, are not restored.
                if (v instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) v).booleanValue());
                } else if (v instanceof Float) {
                    editor.putFloat(key, ((Float) v).floatValue());
                } else if (v instanceof Integer) {
                    editor.putInt(key, ((Integer) v).intValue());
                } else if (v instanceof Long) {
                    editor.putLong(key, ((Long) v).longValue());
                } else if (v instanceof String) {
                    editor.putString(key, ((String) v));
                }
            }
            editor.commit();
            result = true;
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
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Clears the listener and remote paths on the current instance and drops it, so the next
     * getInstance builds a new one and runs init again.
     */
    public static void destroy() {
        if (instance != null) {
            instance.setSyncListener(null);
            instance.mFirebaseDatabase = null;
            instance.mGPAccountsRef = null;
            instance.mUserRef = null;
            instance = null;
        }
    }
}
