/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView (the engine is not in this repository).
 * The game's GL view. Nothing is rendered here; what it keeps is the GL thread: runnables queued with
 * queueEvent() run in order on one thread of their own ("GLThread"), as the engine runs them before a frame.
 * (Robolectric's GLSurfaceView runs nothing queued on it, so the thread is this class's own.)
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";

    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLThread");
            t.setDaemon(true);
            return t;
        }
    });

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /** Runs r later on the GL thread, after everything queued before it; safe from any thread. */
    @Override
    public void queueEvent(final Runnable r) {
        try {
            mGLThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } catch (Throwable t) {
                        // the engine's GL thread would die here; the stand-in logs and goes on with the queue
                        Log.e(TAG, "runnable on the GL thread failed: " + t);
                        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
                        if (h != null) h.uncaughtException(Thread.currentThread(), t);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "GL thread has ended, runnable dropped");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the view is gone with its activity: what is queued still runs, then the thread ends
        mGLThread.shutdown();
    }
}
