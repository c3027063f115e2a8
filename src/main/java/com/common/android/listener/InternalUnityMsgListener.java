package com.common.android.listener;

/**
 * Internal message channel to the Unity3D game (game object, method, parameter).
 */
public interface InternalUnityMsgListener {

    /**
     * The receiving game object's name, its method's name, and one string argument.
     */
    void sendMessage(String gameObject, String method, String param);
}
