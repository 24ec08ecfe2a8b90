/*
 * Stand-in for the native OpenAL library that ModMudEngine loads before the engine. The engine
 * stand-in (gl2jni.c) plays no sound, so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
