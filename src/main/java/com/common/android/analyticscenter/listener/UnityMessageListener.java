package com.common.android.analyticscenter.listener;

/**
 * Unity3D 消息通道: the SDK sends a message to a Unity game object's method (UnitySendMessage).
 */
public interface UnityMessageListener {

    void sendMessage(String gameObject, String method, String param);
}
