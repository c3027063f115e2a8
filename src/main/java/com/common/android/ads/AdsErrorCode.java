package com.common.android.ads;

/**
 * Why an ad failed; its text (toString) is what the listeners pass on as "error_msg".
 */
public enum AdsErrorCode {
    NETWORK_NO_FILL("No ads found."),
    NETWORK_INVALID_STATE("Ad request in an invalid state."),
    VIDEO_PLAYBACK_ERROR("Error playing a video."),
    UNSPECIFIED("Unspecified error.");

    private final String message;

    AdsErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
