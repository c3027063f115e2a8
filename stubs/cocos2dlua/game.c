/*
 * Stand-in for the Cocos2d-x engine's libcocos2dlua.so: the natives of com.zentalia.common.Helper
 * (MainActivity declares none). Each prints its name and arguments on one line.
 */
#include <stdlib.h>
#include "cocos2dlua.h"

/* The bytes of the image file at photoPath, or null when there is none. */
JNIEXPORT jbyteArray JNICALL Java_com_zentalia_common_Helper_nativeGetImageData(JNIEnv *env, jclass cls, jstring photoPath) {
    const char *path = stub_chars(env, photoPath);
    jbyteArray result = NULL;
    long size = -1;
    FILE *f = photoPath ? fopen(path, "rb") : NULL;
    if (f && fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        char *buf = malloc(size > 0 ? size : 1);
        if (buf && fread(buf, 1, size, f) == (size_t)size) {
            result = (*env)->NewByteArray(env, (jsize)size);
            if (result) (*env)->SetByteArrayRegion(env, result, 0, (jsize)size, (const jbyte *)buf);
        }
        free(buf);
    }
    if (f) fclose(f);
    stub_print("nativeGetImageData", "%s -> %ld bytes", path, result ? size : -1L);
    stub_release(env, photoPath, path);
    return result;
}

JNIEXPORT void JNICALL Java_com_zentalia_common_Helper_nativeDialogOnClick(JNIEnv *env, jclass cls, jint button) {
    stub_print("nativeDialogOnClick", "%d", (int)button);
}

JNIEXPORT void JNICALL Java_com_zentalia_common_Helper_nativePlayVideoResult(JNIEnv *env, jclass cls, jboolean bFinish) {
    stub_print("nativePlayVideoResult", "%s", bFinish ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zentalia_common_Helper_nativePickPhoto(JNIEnv *env, jclass cls, jboolean bSuccess) {
    stub_print("nativePickPhoto", "%s", bSuccess ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zentalia_common_Helper_nativeOnImageSavedToGallery(JNIEnv *env, jclass cls, jboolean bSuccess) {
    stub_print("nativeOnImageSavedToGallery", "%s", bSuccess ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zentalia_common_Helper_nativeTakePhoto(JNIEnv *env, jclass cls, jboolean bSuccess) {
    stub_print("nativeTakePhoto", "%s", bSuccess ? "true" : "false");
}
