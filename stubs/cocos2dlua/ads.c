/* Stand-in for the game's side of the ads bridge: the natives of com.common.android.ads.jni.*AdsJni
 * (BannerAdsJni, InterstitialAdsJni, RewardedAdsJni). Each prints its name and arguments on one line. */
#include "cocos2dlua.h"

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_BannerAdsJni_nativeOnAdsLoaded(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("BannerAdsJni.nativeOnAdsLoaded", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_BannerAdsJni_nativeOnAdsClicked(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("BannerAdsJni.nativeOnAdsClicked", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_BannerAdsJni_nativeOnAdsExpanded(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("BannerAdsJni.nativeOnAdsExpanded", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_BannerAdsJni_nativeOnAdsCollapsed(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("BannerAdsJni.nativeOnAdsCollapsed", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_BannerAdsJni_nativeOnAdsFailed(JNIEnv *env, jclass clazz, jint adType, jstring error) {
    const char *e = stub_chars(env, error);
    stub_print("BannerAdsJni.nativeOnAdsFailed", "%d, %s", (int) adType, e);
    stub_release(env, error, e);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_InterstitialAdsJni_nativeOnAdsLoaded(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("InterstitialAdsJni.nativeOnAdsLoaded", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_InterstitialAdsJni_nativeOnAdsClicked(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("InterstitialAdsJni.nativeOnAdsClicked", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_InterstitialAdsJni_nativeOnAdsExpanded(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("InterstitialAdsJni.nativeOnAdsExpanded", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_InterstitialAdsJni_nativeOnAdsCollapsed(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("InterstitialAdsJni.nativeOnAdsCollapsed", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_InterstitialAdsJni_nativeOnAdsFailed(JNIEnv *env, jclass clazz, jint adType, jstring error) {
    const char *e = stub_chars(env, error);
    stub_print("InterstitialAdsJni.nativeOnAdsFailed", "%d, %s", (int) adType, e);
    stub_release(env, error, e);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_RewardedAdsJni_nativeOnAdsLoaded(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("RewardedAdsJni.nativeOnAdsLoaded", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_RewardedAdsJni_nativeOnAdsClicked(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("RewardedAdsJni.nativeOnAdsClicked", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_RewardedAdsJni_nativeOnAdsExpanded(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("RewardedAdsJni.nativeOnAdsExpanded", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_RewardedAdsJni_nativeOnAdsCollapsed(JNIEnv *env, jclass clazz, jint adType) {
    stub_print("RewardedAdsJni.nativeOnAdsCollapsed", "%d", (int) adType);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_RewardedAdsJni_nativeOnAdsFailed(JNIEnv *env, jclass clazz, jint adType, jstring error) {
    const char *e = stub_chars(env, error);
    stub_print("RewardedAdsJni.nativeOnAdsFailed", "%d, %s", (int) adType, e);
    stub_release(env, error, e);
}

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_RewardedAdsJni_nativeOnRewarded(JNIEnv *env, jclass clazz, jstring itemName, jint amount, jboolean skipped) {
    const char *n = stub_chars(env, itemName);
    stub_print("RewardedAdsJni.nativeOnRewarded", "%s, %d, %s", n, (int) amount, skipped ? "true" : "false");
    stub_release(env, itemName, n);
}
