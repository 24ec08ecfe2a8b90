package com.evmeren.rxjh;

/**
 * What the app passed to the engine stand-in (stubs/native/gl2jni.c): its calls, one line each,
 * since the last take, and the number of frames stepped.
 */
class EngineCalls {
    static {
        // loads the engine libraries, which hold these natives too
        ModMudEngine.sEngineLocker.hashCode();
    }

    static native String take();

    static native long steps();
}
