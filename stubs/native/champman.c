/*
 * Stand-in for the native game engine libchampman (not the real engine).
 * Every native method of the Java shell is implemented here: each call appends one line
 * "name arg arg ..." (arrays and buffers as their length) to an in-memory journal, which
 * libchampman.Journal.take() returns and clears. Returns: nativeSetFileSystem true,
 * nativeProjectKey false, nativeProjectRun 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *journal;
static size_t used, size;

static void append(const char *text)
{
    size_t n = strlen(text);
    if (used + n + 1 > size) {
        size = (used + n + 1) * 2;
        journal = realloc(journal, size);
    }
    memcpy(journal + used, text, n + 1);
    used += n;
}

/* fmt: one letter per argument: i int, z boolean, f float, s string, a array, b direct buffer */
static void record(JNIEnv *env, const char *name, const char *fmt, ...)
{
    char item[512];
    va_list ap;
    pthread_mutex_lock(&lock);
    append(name);
    va_start(ap, fmt);
    for (; *fmt; fmt++) {
        switch (*fmt) {
        case 'i': snprintf(item, sizeof item, " %d", va_arg(ap, jint)); break;
        case 'z': snprintf(item, sizeof item, " %s", va_arg(ap, int) ? "true" : "false"); break;
        case 'f': snprintf(item, sizeof item, " %g", va_arg(ap, double)); break;
        case 's': {
            jstring s = va_arg(ap, jstring);
            const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            snprintf(item, sizeof item, " %s", c ? c : "null");
            if (c) (*env)->ReleaseStringUTFChars(env, s, c);
            break;
        }
        case 'a': {
            jarray a = va_arg(ap, jarray);
            if (a) snprintf(item, sizeof item, " %d", (*env)->GetArrayLength(env, a));
            else snprintf(item, sizeof item, " null");
            break;
        }
        case 'b': {
            jobject b = va_arg(ap, jobject);
            if (b) snprintf(item, sizeof item, " %lld", (long long) (*env)->GetDirectBufferCapacity(env, b));
            else snprintf(item, sizeof item, " null");
            break;
        }
        }
        append(item);
    }
    va_end(ap);
    append("\n");
    pthread_mutex_unlock(&lock);
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_quanenia_##cls##_##name
#define LOG0(name) { record(env, #name, ""); }
#define O JNIEnv *env, jobject self

JNIEXPORT jstring JNICALL Java_libchampman_Journal_take(JNIEnv *env, jclass cls)
{
    jstring out;
    pthread_mutex_lock(&lock);
    out = (*env)->NewStringUTF(env, journal ? journal : "");
    used = 0;
    if (journal) journal[0] = 0;
    pthread_mutex_unlock(&lock);
    return out;
}

/* GameActivity */
FN(champman16_GameActivity, nativeScreenSizeInit)(O, jboolean in) { record(env, "nativeScreenSizeInit", "z", in); }
FN(champman16_GameActivity, nativeSetPause)(O) LOG0(nativeSetPause)
FN(champman16_GameActivity, nativeProjectCfg)(O, jint cfg, jint status) { record(env, "nativeProjectCfg", "ii", cfg, status); }
FN(champman16_GameActivity, setUpBreakpad)(O, jstring path) { record(env, "setUpBreakpad", "s", path); }
JNIEXPORT jboolean JNICALL Java_com_quanenia_champman16_GameActivity_nativeSetFileSystem(O, jstring path, jstring caches, jint pos, jint len)
{
    record(env, "nativeSetFileSystem", "ssii", path, caches, pos, len);
    return JNI_TRUE;
}
FN(champman16_GameActivity, nativeSetDeviceID)(O, jstring id) { record(env, "nativeSetDeviceID", "s", id); }
FN(champman16_GameActivity, nativeSetDeviceMakeModel)(O, jstring make, jstring model, jboolean tablet) { record(env, "nativeSetDeviceMakeModel", "ssz", make, model, tablet); }

/* DemoGLSurfaceView */
FN(champman16_DemoGLSurfaceView, nativeProjectOneTimeInit)(O) LOG0(nativeProjectOneTimeInit)
FN(champman16_DemoGLSurfaceView, nativeProjectSetPress)(O, jint id, jint x, jint y, jint lx, jint ly, jint sx, jint sy) { record(env, "nativeProjectSetPress", "iiiiiii", id, x, y, lx, ly, sx, sy); }
FN(champman16_DemoGLSurfaceView, nativeProjectReleasePress)(O, jint id, jint x, jint y) { record(env, "nativeProjectReleasePress", "iii", id, x, y); }
JNIEXPORT jboolean JNICALL Java_com_quanenia_champman16_DemoGLSurfaceView_nativeProjectKey(O, jint id, jint down)
{
    record(env, "nativeProjectKey", "ii", id, down);
    return JNI_FALSE;
}
FN(champman16_DemoGLSurfaceView, nativeProjectTrackball)(O, jfloat x, jfloat y) { record(env, "nativeProjectTrackball", "ff", (double) x, (double) y); }
FN(champman16_DemoGLSurfaceView, nativeProjectSetAcceleration)(O, jfloat x, jfloat y, jfloat z) { record(env, "nativeProjectSetAcceleration", "fff", (double) x, (double) y, (double) z); }
FN(champman16_DemoGLSurfaceView, nativeTapjoyUpdatePoints)(O, jint points) { record(env, "nativeTapjoyUpdatePoints", "i", points); }

/* DemoRenderer */
FN(champman16_DemoRenderer, nativeResume)(O) LOG0(nativeResume)
FN(champman16_DemoRenderer, nativeChartboostReward)(O, jint reward) { record(env, "nativeChartboostReward", "i", reward); }
FN(champman16_DemoRenderer, nativeExit)(O) LOG0(nativeExit)
FN(champman16_DemoRenderer, nativeSetScreenSize)(O, jint w, jint h, jint x, jint y) { record(env, "nativeSetScreenSize", "iiii", w, h, x, y); }
FN(champman16_DemoRenderer, nativeHttpConnectionFailure)(O, jint cls, jint id) { record(env, "nativeHttpConnectionFailure", "ii", cls, id); }
FN(champman16_DemoRenderer, nativeHttpConnectionSuccess)(O, jint cls, jint id, jbyteArray data, jint len) { record(env, "nativeHttpConnectionSuccess", "iiai", cls, id, data, len); }
FN(champman16_DemoRenderer, nativePause)(O) LOG0(nativePause)
JNIEXPORT jint JNICALL Java_com_quanenia_champman16_DemoRenderer_nativeProjectRun(O, jint focus)
{
    record(env, "nativeProjectRun", "i", focus);
    return 0;
}
FN(champman16_DemoRenderer, nativeProjectInit)(O, jint freemem, jint totalmem) { record(env, "nativeProjectInit", "ii", freemem, totalmem); }
FN(champman16_DemoRenderer, nativeSaveState)(O) LOG0(nativeSaveState)

/* FacebookManager */
FN(champman16_FacebookManager, nativeInit)(O) { record(env, "FacebookManager.nativeInit", ""); }
FN(champman16_FacebookManager, nativeProcessFriendsList)(O, jobjectArray ids) { record(env, "nativeProcessFriendsList", "a", ids); }
FN(champman16_FacebookManager, nativeProcessInviteList)(O, jobjectArray ids) { record(env, "nativeProcessInviteList", "a", ids); }
FN(champman16_FacebookManager, nativeProcessImageRequest)(O, jstring user, jint idx, jobject bytes, jint w, jint h) { record(env, "nativeProcessImageRequest", "sibii", user, idx, bytes, w, h); }
FN(champman16_FacebookManager, nativeFBLoggedIn)(O) LOG0(nativeFBLoggedIn)
FN(champman16_FacebookManager, nativeDeepLinkSetValue)(O, jstring key, jstring value) { record(env, "nativeDeepLinkSetValue", "ss", key, value); }

/* SupersonicManager */
#define SS(cls, name) FN(champman16_SupersonicManager_00024##cls, name)
SS(Interstitials, nativeInterstitialInitialise)(O) LOG0(nativeInterstitialInitialise)
SS(Interstitials, nativeInterstitialAdAvailable)(O, jboolean a) { record(env, "nativeInterstitialAdAvailable", "z", a); }
SS(Interstitials, nativeInterstitialAdShown)(O) LOG0(nativeInterstitialAdShown)
SS(Interstitials, nativeInterstitialAdClosed)(O) LOG0(nativeInterstitialAdClosed)
SS(Interstitials, nativeInterstitialAdClicked)(O) LOG0(nativeInterstitialAdClicked)
SS(OfferWalls, nativeOfferWallInitialise)(O) LOG0(nativeOfferWallInitialise)
SS(OfferWalls, nativeOfferWallShown)(O, jboolean s) { record(env, "nativeOfferWallShown", "z", s); }
SS(OfferWalls, nativeOfferWallReward)(O, jint amount) { record(env, "nativeOfferWallReward", "i", amount); }
SS(RewardedVideos, nativeRewardedVideoInitialise)(O) LOG0(nativeRewardedVideoInitialise)
SS(RewardedVideos, nativeRewardedVideoAvailable)(O, jboolean a) { record(env, "nativeRewardedVideoAvailable", "z", a); }
SS(RewardedVideos, nativeRewardedVideoStarted)(O, jboolean s) { record(env, "nativeRewardedVideoStarted", "z", s); }
SS(RewardedVideos, nativeRewardedVideoOpened)(O, jboolean s) { record(env, "nativeRewardedVideoOpened", "z", s); }
SS(RewardedVideos, nativeRewardedVideoReward)(O, jstring name, jint amount) { record(env, "nativeRewardedVideoReward", "si", name, amount); }

/* DCHttpManager */
FN(champman16_DCHttpManager, nativeInit)(O) { record(env, "DCHttpManager.nativeInit", ""); }
FN(champman16_DCHttpManager, nativeOnConnectionComplete)(O, jint id, jbyteArray data, jint len) { record(env, "nativeOnConnectionComplete", "iai", id, data, len); }
FN(champman16_DCHttpManager, nativeOnConnectionFailed)(O, jint id) { record(env, "nativeOnConnectionFailed", "i", id); }

/* DCPlatform */
FN(champman16_DCPlatform, nativeEnableAdvertisingId)(O, jstring id) { record(env, "nativeEnableAdvertisingId", "s", id); }
FN(champman16_DCPlatform, nativeDisableAdvertisingId)(O) LOG0(nativeDisableAdvertisingId)

/* DDStore */
FN(core_DDStore, nativeInit)(O) { record(env, "DDStore.nativeInit", ""); }
FN(core_DDStore, nativeDoValidatePurchase)(O, jstring product, jstring payload, jstring token, jint index, jstring order) { record(env, "nativeDoValidatePurchase", "sssis", product, payload, token, index, order); }
FN(core_DDStore, nativeStatusUpdate)(O, jint status) { record(env, "nativeStatusUpdate", "i", status); }
FN(core_DDStore, nativeProcessComplete)(O) LOG0(nativeProcessComplete)
FN(core_DDStore, nativeItemUnlocked)(O, jint id, jint beta, jboolean restore) { record(env, "nativeItemUnlocked", "iiz", id, beta, restore); }
FN(core_DDStore, nativeError)(O, jint type) { record(env, "nativeError", "i", type); }
FN(core_DDStore, nativeRestored)(O) LOG0(nativeRestored)
