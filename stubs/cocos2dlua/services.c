/* Stand-in for the Cocos2d-x game's side of the SDK services (system functions, more games, news blast,
 * permissions): each native prints its name and arguments on one line (see cocos2dlua.h). */
#include "cocos2dlua.h"

JNIEXPORT void JNICALL Java_com_common_android_system_SystemFunction_nativeInit(JNIEnv *env, jobject thiz) {
    stub_print("SystemFunction.nativeInit", NULL);
}

JNIEXPORT void JNICALL Java_com_common_android_system_SystemFunction_nativeNotifyNetworkIsReady(JNIEnv *env, jobject thiz) {
    stub_print("SystemFunction.nativeNotifyNetworkIsReady", NULL);
}

JNIEXPORT void JNICALL Java_com_common_android_moregame_MoreGamesJni_nativeInit(JNIEnv *env, jclass clazz, jint storeCode) {
    stub_print("MoreGamesJni.nativeInit", "%d", (int) storeCode);
}

JNIEXPORT void JNICALL Java_com_common_android_newsblast_NewsBlast_nativeInit(JNIEnv *env, jobject thiz, jint storeCode) {
    stub_print("NewsBlast.nativeInit", "%d", (int) storeCode);
}

JNIEXPORT void JNICALL Java_com_common_android_permission_PermissionJNI_nativeInit(JNIEnv *env, jclass clazz) {
    stub_print("PermissionJNI.nativeInit", NULL);
}
