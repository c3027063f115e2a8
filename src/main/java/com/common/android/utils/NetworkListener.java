package com.common.android.utils;

/**
 * Hears the network check that {@link NetworkUtil} runs: {@link #onPreCheck} when a check starts,
 * then {@link #onPostCheck} with its result (true: the network is up).
 */
public interface NetworkListener {

    /**
     * Called on the main thread, before the connectivity is read.
     */
    void onPreCheck(NetworkUtil networkUtil);

    /**
     * Called on the main thread; a false status also brings up the network alert.
     */
    void onPostCheck(NetworkUtil networkUtil, boolean status);
}
