/*
 * Stand-in for the Cocos2d-x engine's libcocos2dlua.so (the Lua game is not in this repository).
 * Each native method that the Java side declares is implemented in one of the *.c files beside this
 * header: it prints its name and arguments on one line to stdout, which is how a run shows what the
 * game was told.
 */
#ifndef COCOS2DLUA_STUB_H
#define COCOS2DLUA_STUB_H

#include <jni.h>
#include <stdio.h>

/* Prints "name(args)" on one line and flushes, so the line shows in order with Java's output. */
void stub_print(const char *name, const char *fmt, ...);

/* A Java string as UTF-8 for printing; release with stub_release. "null" for a null reference. */
const char *stub_chars(JNIEnv *env, jstring s);
void stub_release(JNIEnv *env, jstring s, const char *chars);

#endif
