/*
 * Stand-in for the game's native engine libgl2jni (the natives of com.evmeren.rxjh.ModMudEngine).
 * The engine itself (scenes, rendering, the game's network) is not rebuilt: every native answers
 * plainly and writes what the Java side passed to it, one line a call, into a log that a test
 * reads through com.evmeren.rxjh.EngineCalls (take, steps). Like an engine that has finished
 * loading, the first step() after init calls MainActivity.triggerHideInitView(); init raises
 * IllegalStateException when it cannot read its resource folder; snapshotScreen(path) writes
 * a 1x1 PNG to path and calls MainActivity.snapShotFinish(path).
 */
#include <dirent.h>
#include <errno.h>
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define MM(ret, name) JNIEXPORT ret JNICALL Java_com_evmeren_rxjh_ModMudEngine_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char calls[1 << 16];
static size_t callsLen;
static long steps;
static int serverItemId;
static int loading; /* set by init: the next step ends the loading */

static void rec(const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    if (n < 0) return;
    if (n > (int) sizeof line - 2) n = sizeof line - 2;
    line[n++] = '\n';
    pthread_mutex_lock(&lock);
    if (callsLen + n >= sizeof calls) callsLen = 0; /* full and never read: start over */
    memcpy(calls + callsLen, line, n);
    callsLen += n;
    pthread_mutex_unlock(&lock);
}

/* the UTF-8 text of s in buf ("null" for a null string) */
static const char *str(JNIEnv *e, jstring s, char *buf, size_t size) {
    if (s == NULL) return "null";
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(buf, size, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return buf;
}

static void callMain(JNIEnv *e, const char *method, jstring arg) {
    jclass c = (*e)->FindClass(e, "com/evmeren/rxjh/MainActivity");
    if (c == NULL) return;
    if (arg == NULL) {
        (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, method, "()V"));
    } else {
        (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, method, "(Ljava/lang/String;)V"), arg);
    }
}

#define S(i, s) str(e, s, b##i, sizeof b##i)

MM(jint, init)(JNIEnv *e, jclass c, jint w, jint h, jstring sd, jstring tok, jint ch, jint id) {
    char b1[512], b2[512], msg[600];
    DIR *res = opendir(S(1, sd));
    if (res == NULL) { /* the engine loads its resources from there */
        snprintf(msg, sizeof msg, "cannot read resource folder %s: %s", b1, strerror(errno));
        (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/IllegalStateException"), msg);
        return -1;
    }
    closedir(res);
    serverItemId = id;
    loading = 1;
    rec("init(%d,%d,%s,%s,%d,%d)", w, h, S(1, sd), S(2, tok), ch, id);
    return 0;
}

MM(jint, step)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    ++steps;
    int done = loading;
    loading = 0;
    pthread_mutex_unlock(&lock);
    if (done) callMain(e, "triggerHideInitView", NULL);
    return 0;
}

MM(void, exit)(JNIEnv *e, jclass c) { rec("exit()"); }
/* 0: the engine does not handle the back key itself */
MM(jint, back)(JNIEnv *e, jclass c) { rec("back()"); return 0; }
MM(void, pause)(JNIEnv *e, jclass c) { rec("pause()"); }
MM(void, resume)(JNIEnv *e, jclass c) { rec("resume()"); }

MM(void, setLoginUserName)(JNIEnv *e, jclass c, jstring a, jstring u, jstring d) {
    char b1[512], b2[512], b3[512];
    rec("setLoginUserName(%s,%s,%s)", S(1, a), S(2, u), S(3, d));
}

MM(void, safeSdkSendToServer)(JNIEnv *e, jclass c, jbyteArray data, jint len) { rec("safeSdkSendToServer(%d)", len); }
MM(void, initNetwork)(JNIEnv *e, jclass c) { rec("initNetwork()"); }
MM(jint, checkUpdateProgress)(JNIEnv *e, jclass c) { return 100; }

MM(void, startUpdateRes)(JNIEnv *e, jclass c, jboolean cdn, jstring cfg, jint port, jstring cfgDir,
        jstring cdnSite, jint cdnPort, jstring cdnDir, jstring appDir) {
    char b1[256], b2[256], b3[256], b4[256], b5[256];
    rec("startUpdateRes(%d,%s,%d,%s,%s,%d,%s,%s)", cdn, S(1, cfg), port, S(2, cfgDir), S(3, cdnSite), cdnPort,
            S(4, cdnDir), S(5, appDir));
}

MM(void, setClientVersion)(JNIEnv *e, jclass c, jstring v, jint n) {
    char b1[256];
    rec("setClientVersion(%s,%d)", S(1, v), n);
}

MM(void, setJoinPubResult)(JNIEnv *e, jclass c, jint r) { rec("setJoinPubResult(%d)", r); }

MM(void, setPayResult)(JNIEnv *e, jclass c, jstring g, jint coin, jint give, jint price, jint type) {
    char b1[256];
    rec("setPayResult(%s,%d,%d,%d,%d)", S(1, g), coin, give, price, type);
}

MM(jstring, getErrorLuaStack)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "stack traceback:\n\t[C]: in ?"); }
MM(jstring, getRoleInfoName)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "Hero"); }
MM(jstring, getRoleInfoGuildName)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "Guild"); }
MM(jint, getRoleInfoYuanbao)(JNIEnv *e, jclass c) { return 0; }
MM(jint, getRoleInfoVip)(JNIEnv *e, jclass c) { return 0; }
MM(jint, getRoleInfoLevel)(JNIEnv *e, jclass c) { return 1; }
MM(jint, getRoleInfoId)(JNIEnv *e, jclass c) { return 1001; }
MM(jstring, getRoleInfoServerName)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "Server 1"); }
MM(jint, getRoleInfoServerId)(JNIEnv *e, jclass c) { return serverItemId; }

MM(void, nativeTouchesBegin)(JNIEnv *e, jclass c, jint id, jfloat x, jfloat y) { rec("nativeTouchesBegin(%d,%.0f,%.0f)", id, x, y); }
MM(void, nativeTouchesEnd)(JNIEnv *e, jclass c, jint id, jfloat x, jfloat y) { rec("nativeTouchesEnd(%d,%.0f,%.0f)", id, x, y); }
MM(void, nativeTouchesMove)(JNIEnv *e, jclass c, jintArray id, jfloatArray x, jfloatArray y) {
    rec("nativeTouchesMove(%d)", (*e)->GetArrayLength(e, id));
}
MM(void, nativeTouchesCancel)(JNIEnv *e, jclass c, jintArray id, jfloatArray x, jfloatArray y) {
    rec("nativeTouchesCancel(%d)", (*e)->GetArrayLength(e, id));
}

MM(void, onVoiceRecordFinishPlay)(JNIEnv *e, jclass c) { rec("onVoiceRecordFinishPlay()"); }
MM(void, onVoiceRecordStartPlay)(JNIEnv *e, jclass c) { rec("onVoiceRecordStartPlay()"); }
MM(void, onVoiceRecordCreated)(JNIEnv *e, jclass c, jstring f, jint id) {
    char b1[512];
    rec("onVoiceRecordCreated(%s,%d)", S(1, f), id);
}
MM(void, onVoiceVolumeChanged)(JNIEnv *e, jclass c, jfloat v) { rec("onVoiceVolumeChanged(%.2f)", v); }
MM(void, onDeviceBatteryStateChange)(JNIEnv *e, jclass c, jint s) { rec("onDeviceBatteryStateChange(%d)", s); }
MM(void, onDeviceBatteryChanged)(JNIEnv *e, jclass c, jint l) { rec("onDeviceBatteryChanged(%d)", l); }
MM(void, onAdvertisementClick)(JNIEnv *e, jclass c, jstring a) {
    char b1[512];
    rec("onAdvertisementClick(%s)", S(1, a));
}
MM(void, onDeviceNetworkChanged)(JNIEnv *e, jclass c) { rec("onDeviceNetworkChanged()"); }
MM(jboolean, setInputString)(JNIEnv *e, jclass c, jstring t) {
    char b1[512];
    rec("setInputString(%s)", S(1, t));
    return JNI_TRUE;
}

MM(void, retrieveTencentMyInfo)(JNIEnv *e, jclass c) { rec("retrieveTencentMyInfo()"); }
MM(void, retrieveTencentFriendDone)(JNIEnv *e, jclass c) { rec("retrieveTencentFriendDone()"); }

MM(void, snapshotScreen)(JNIEnv *e, jclass c, jstring path) {
    static const unsigned char png[] = {
        0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
        0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x02, 0x00, 0x00, 0x00, 0x90, 0x77, 0x53,
        0xDE, 0x00, 0x00, 0x00, 0x0C, 0x49, 0x44, 0x41, 0x54, 0x08, 0xD7, 0x63, 0xF8, 0xCF, 0xC0, 0x00,
        0x00, 0x03, 0x01, 0x01, 0x00, 0x18, 0xDD, 0x8D, 0xB0, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E,
        0x44, 0xAE, 0x42, 0x60, 0x82 };
    char b1[1024];
    rec("snapshotScreen(%s)", S(1, path));
    FILE *f = fopen(b1, "wb");
    if (f != NULL) {
        fwrite(png, 1, sizeof png, f);
        fclose(f);
    }
    callMain(e, "snapShotFinish", path);
}

MM(void, downloadPictureComplete)(JNIEnv *e, jclass c, jint s) { rec("downloadPictureComplete(%d)", s); }
MM(jint, getUpdateContentSize)(JNIEnv *e, jclass c) { return 0; }
MM(void, startMusic)(JNIEnv *e, jclass c) { rec("startMusic()"); }
MM(void, stopMusic)(JNIEnv *e, jclass c) { rec("stopMusic()"); }
MM(void, onGetMessageKey)(JNIEnv *e, jclass c, jstring k) {
    char b1[512];
    rec("onGetMessageKey(%s)", S(1, k));
}
MM(jboolean, mouseEvent)(JNIEnv *e, jclass c, jint ev, jint b, jint s, jfloat x, jfloat y) {
    rec("mouseEvent(%d,%d,%d,%.0f,%.0f)", ev, b, s, x, y);
    return JNI_FALSE;
}
MM(jboolean, keyEvent)(JNIEnv *e, jclass c, jint k, jint down, jint silent) {
    rec("keyEvent(%d,%d,%d)", k, down, silent);
    return JNI_FALSE;
}
MM(void, toggleUpdate)(JNIEnv *e, jclass c) { rec("toggleUpdate()"); }

MM(void, GoogleGameCenterLoginCallback)(JNIEnv *e, jclass c, jint r) { rec("GoogleGameCenterLoginCallback(%d)", r); }
MM(void, GoogleGameCenterLogoutCallback)(JNIEnv *e, jclass c, jint r) { rec("GoogleGameCenterLogoutCallback(%d)", r); }
MM(void, onReGetAnnouncementDone)(JNIEnv *e, jclass c) { rec("onReGetAnnouncementDone()"); }
MM(void, onReGetServerlistDone)(JNIEnv *e, jclass c) { rec("onReGetServerlistDone()"); }
MM(void, KakaoInviteCallback)(JNIEnv *e, jclass c, jint id, jint r) { rec("KakaoInviteCallback(%d,%d)", id, r); }
MM(void, KakaoShareCallback)(JNIEnv *e, jclass c, jint r) { rec("KakaoShareCallback(%d)", r); }

MM(void, KakaoName)(JNIEnv *e, jclass c, jbyteArray bytes, jint len) {
    char name[512] = "";
    if (bytes != NULL) {
        if (len > (jint) sizeof name - 1) len = sizeof name - 1;
        (*e)->GetByteArrayRegion(e, bytes, 0, len, (jbyte *) name);
        name[len] = 0;
    }
    rec("KakaoName(%s)", name);
}

MM(void, setDeviceInfo)(JNIEnv *e, jclass c, jstring i) {
    char b1[1024];
    rec("setDeviceInfo(%s)", S(1, i));
}

/* read by the tests: the calls since the last take, and the number of steps so far */
JNIEXPORT jstring JNICALL Java_com_evmeren_rxjh_EngineCalls_take(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    calls[callsLen] = 0;
    jstring s = (*e)->NewStringUTF(e, calls);
    callsLen = 0;
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jlong JNICALL Java_com_evmeren_rxjh_EngineCalls_steps(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    long n = steps;
    pthread_mutex_unlock(&lock);
    return n;
}
