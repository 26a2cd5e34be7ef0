/* Stand-in for the native library "qingdi": text()[3] and [15] are the server's URL, QINGDI_URL; [4] is
 * the app's sign, QINGDI_SIGN; the others are empty. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jobjectArray JNICALL Java_com_android_support_CkHomuraMain_text(JNIEnv *env, jclass cls) {
    const char *settings[16] = {[3] = "QINGDI_URL", [4] = "QINGDI_SIGN", [15] = "QINGDI_URL"};
    jobjectArray text = (*env)->NewObjectArray(env, 16, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < 16; i++) {
        const char *value = settings[i] ? getenv(settings[i]) : NULL;
        (*env)->SetObjectArrayElement(env, text, i, (*env)->NewStringUTF(env, value ? value : ""));
    }
    return text;
}
