/* Stand-in for the Cocos2d-x engine's side of the SDK core's bridge (analytics, in-app billing):
 * each native method prints its name and arguments on one line. */
#include "cocos2dlua.h"

JNIEXPORT void JNICALL
Java_com_common_android_analyticscenter_AnalyticsCenterJni_nativeInitAnalytics(JNIEnv *env, jclass cls, jint analyticsType) {
    stub_print("AnalyticsCenterJni.nativeInitAnalytics", "%d", (int) analyticsType);
}

JNIEXPORT void JNICALL
Java_com_common_android_iap_SSCIAPHelper_nativeInitIAP(JNIEnv *env, jclass cls, jint platformCode) {
    stub_print("SSCIAPHelper.nativeInitIAP", "%d", (int) platformCode);
}
