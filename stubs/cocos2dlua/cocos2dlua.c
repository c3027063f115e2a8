/* Stand-in for the Cocos2d-x engine's libcocos2dlua.so: the shared printing helpers (see cocos2dlua.h). */
#include <stdarg.h>
#include "cocos2dlua.h"

void stub_print(const char *name, const char *fmt, ...) {
    va_list ap;
    printf("%s(", name);
    if (fmt) {
        va_start(ap, fmt);
        vprintf(fmt, ap);
        va_end(ap);
    }
    printf(")\n");
    fflush(stdout);
}

const char *stub_chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

void stub_release(JNIEnv *env, jstring s, const char *chars) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
}
