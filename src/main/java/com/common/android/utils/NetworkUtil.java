package com.common.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.tools.TLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's network gate. Setting a {@link NetworkListener} starts a check of the system's connectivity:
 * the listener hears {@code onPreCheck}, then {@code onPostCheck(status)}. While the network is down it
 * checks again each time the host activity regains the window focus or gets an activity result
 * (e.g. back from the network settings), until the network is up.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Hears the result of {@link #checkCDN}:
     * one callback with the chosen type, {@link Constants#CDN_TYPE_FIREBASE} or {@link Constants#CDN_TYPE_CLOUDFLARE}.
     */
    public interface CDNCheckListener {
        void onCDNChecked(int cdnType);
    }

    private static final int CDN_CHECK_TIMEOUT_MS = 3000;

    private static NetworkUtil instance;

    private Context context;
    private final Handler handler;
    private NetworkListener networkListener;
    private boolean allowedToCheckNetwork = true;
    private boolean allowedToShowLoadingView = false;
    // the last check found the network down: check again on focus / activity result
    private boolean waitingForNetwork = false;
    // the backup service used until checkCDN finds the CLOUD_FLARE_URL service reachable: the Firebase database
    private volatile int cdnType = Constants.CDN_TYPE_FIREBASE;

    private NetworkUtil(Context context) {
        // Only the application context is kept, so the singleton never holds an activity; a null
        // context is resolved later by getContext.
        this.context = context != null ? context.getApplicationContext() : null;
        // Every check step and listener call runs on the main thread, whatever thread started it.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onCheckMessage(msg.what);
            }
        };
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static NetworkUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil(context);
                }
            }
        }
        return instance;
    }

    public static NetworkUtil getInstance() {
        return getInstance(null);
    }

    // InternalInterfaceManager hands a null context: fall back to the application's
    private Context getContext() {
        if (context == null) {
            context = CustomActivityManager.getInstance().getApplicationContext();
        }
        return context;
    }

    public boolean isAllowedToCheckNetwork() {
        return allowedToCheckNetwork;
    }

    public void setAllowedToCheckNetwork(boolean allowed) {
        this.allowedToCheckNetwork = allowed;
    }

    public void setAllowedToShowLoadingView(boolean allowed) {
        this.allowedToShowLoadingView = allowed;
    }

    /**
     * Sets who hears the network check and starts a check for it; null stops listening.
     */
    public void setNetworkListener(NetworkListener listener) {
        this.networkListener = listener;
        if (listener != null) {
            startCheck();
        }
    }

    private void startCheck() {
        // Dropping a pending check first folds close triggers (focus plus activity result) into
        // one check instead of two.
        handler.removeMessages(Constants.MSG_PRE_CHECK);
        handler.sendEmptyMessage(Constants.MSG_PRE_CHECK);
    }

    private void onCheckMessage(int what) {
        // Each message reads the listener when it is handled. A listener cleared between the two
        // steps hears no onPostCheck, but the alert still shows.
        NetworkListener listener = networkListener;
        switch (what) {
            case Constants.MSG_PRE_CHECK:
                if (listener == null) {
                    return;
                }
                listener.onPreCheck(this);
                if (allowedToShowLoadingView) {
                    InternalInterfaceManager.getInstance().showLoadingView();
                }
                boolean available = isNetworkAvailable();
                TLog.d(TAG, "network check: " + (available ? "available" : "not available"));
                // The result goes through the queue as a second message, so the pre-check step
                // returns to the looper before onPostCheck runs.
                handler.sendEmptyMessage(available ? Constants.MSG_POST_CHECK_AVALIABLE
                        : Constants.MSG_POST_CHECK_NOT_AVALIABLE);
                break;
            case Constants.MSG_POST_CHECK_AVALIABLE:
            case Constants.MSG_POST_CHECK_NOT_AVALIABLE:
                boolean status = what == Constants.MSG_POST_CHECK_AVALIABLE;
                // This flag is what recheckIfWaiting acts on; only an available result clears it.
                waitingForNetwork = !status;
                if (allowedToShowLoadingView) {
                    InternalInterfaceManager.getInstance().closeLoadingView();
                }
                if (listener != null) {
                    listener.onPostCheck(this, status);
                }
                // The alert is shown even when no listener is left.
                if (!status) {
                    // tell the user why the game waits (a dialog that can lead to the network settings)
                    InternalInterfaceManager.getInstance().showNetworkAlertDlg();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Connectivity as the system reports it.
     */
    public boolean isNetworkAvailable() {
        Context ctx = getContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // A null result means there is no default network. Connected means a link, not that any
        // server answers.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void recheckIfWaiting(String why) {
        // A cleared listener stops the rechecks too, even while the network is still down.
        if (waitingForNetwork && networkListener != null) {
            TLog.d(TAG, "network was down, checking again (" + why + ")");
            startCheck();
        }
    }

    public void handleWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            recheckIfWaiting("focus regained");
        }
    }

    /**
     * The request code and result are only logged: any activity result triggers the recheck.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        recheckIfWaiting("activity result " + requestCode);
    }

    /**
     * The backup service to use: {@link Constants#CDN_TYPE_CLOUDFLARE} (the HTTP service at meta-data
     * CLOUD_FLARE_URL) or {@link Constants#CDN_TYPE_FIREBASE} (the Firebase database).
     */
    public int getCDNType() {
        return cdnType;
    }

    /**
     * Chooses the backup service: the HTTP service at meta-data CLOUD_FLARE_URL when it answers, else the Firebase
     * database. Runs off the main thread; the listener (may be null) hears the type on the main thread.
     */
    public void checkCDN(final CDNCheckListener listener) {
        // The context and the meta-data are read on the caller's thread; only the HTTP probe runs
        // on the new thread.
        final Context ctx = getContext();
        final String baseUrl = ctx != null ? Utils.getMetaData(ctx, Constants.CLOUD_FLARE_URL_KEY) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int type = !TextUtils.isEmpty(baseUrl) && isReachable(baseUrl)
                        ? Constants.CDN_TYPE_CLOUDFLARE : Constants.CDN_TYPE_FIREBASE;
                // volatile because this is written on the worker and read by getCDNType on any
                // thread. Until a check finishes it reads FIREBASE. When calls overlap, the last
                // one to finish wins.
                cdnType = type;
                TLog.d(TAG, "CDN type = " + type);
                if (listener != null) {
                    // Posted on this instance's handler, so destroy() before delivery drops the
                    // callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCDNChecked(type);
                        }
                    });
                }
            }
        }, "NetworkUtil-CDN").start();
    }

    // any HTTP answer counts: the service is there
    private static boolean isReachable(String baseUrl) {
        HttpURLConnection conn = null;
        try {
            // Any response code, 4xx and 5xx included, counts as reachable. Only an exception (bad
            // URL, time-out, no route) means unreachable. The connect and the read each wait up to
            // 3 s.
            conn = (HttpURLConnection) new URL(baseUrl).openConnection();
            conn.setConnectTimeout(CDN_CHECK_TIMEOUT_MS);
            conn.setReadTimeout(CDN_CHECK_TIMEOUT_MS);
            conn.getResponseCode();
            return true;
        } catch (Exception e) {
            TLog.w(TAG, "CDN " + baseUrl + " not reachable: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void destroy() {
        synchronized (NetworkUtil.class) {
            if (instance != null) {
                // Queued checks and posted CDN results are dropped, so none reach a listener after
                // destroy. The next getInstance builds a fresh instance.
                instance.handler.removeCallbacksAndMessages(null);
                instance.networkListener = null;
            }
            instance = null;
        }
    }
}
