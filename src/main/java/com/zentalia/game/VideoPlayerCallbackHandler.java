package com.zentalia.game;

// 影片播放结束回调: true 播放完毕, false 被关闭或播放失败
public interface VideoPlayerCallbackHandler {
    void onCompletion(boolean isNormalComplete);
}
