/*
 * Stand-in for the game SDK's native library libgamesdk.so, loaded by
 * com.evmeto.gamesdk.http.GameSdkVerify. It only reports its own version (not the real library's),
 * so SdkValidityChecker tells that the real one is not there.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_evmeto_gamesdk_http_GameSdkVerify_a(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "0.0.0_stand-in");
}
