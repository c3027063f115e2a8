/*
 * Process-wide helper that starts a Firebase anonymous sign-in and tells an optional AuthListener
 * whether it succeeded, once per call. It keeps no state besides the singleton, and destroy only
 * drops that, so a later getInstance makes a new helper.
 */
package com.common.android.auth;

import android.support.annotation.NonNull;

import com.common.android.ads.tools.TLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user in anonymously (Firebase Auth) before the user-data sync.
 */
public class AuthHelper {
    private static final String TAG = "AuthHelper";

    public interface AuthListener {
        void onSignInSuccess();

        void onSignInFailed();
    }

    private static AuthHelper instance;

    private AuthHelper() {
    }

    public static AuthHelper getInstance() {
        if (instance == null) {
            synchronized (AuthHelper.class) {
                if (instance == null) {
                    instance = new AuthHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call starts a new sign-in. The result arrives in the Task's completion callback, which
     * runs on the main thread because no executor is given; a null listener only gets the log
     * line.
     */
    public void signInAnonymously(final AuthListener listener) {
        FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // On success the signed-in user's uid is logged; on failure the Task's
                            // exception is logged instead.
                            TLog.d(TAG, "anonymous sign-in succeeded, uid = " + task.getResult().getUser().getUid());
                            if (listener != null) {
                                listener.onSignInSuccess();
                            }
                        } else {
                            TLog.w(TAG, "anonymous sign-in failed: " + task.getException());
                            if (listener != null) {
                                listener.onSignInFailed();
                            }
                        }
                    }
                });
    }

    public static void destroy() {
        synchronized (AuthHelper.class) {
            instance = null;
        }
    }
}
