/*
 * Stand-in for libuni4michal.so, the HAL of the four-microphone board behind
 * com.altemex.jni.Uni4micHalJNI; not a device. The board's audio is the interleaved 2-channel PCM
 * file named by the Java system property uni4mic.source, played once from initHal and then
 * zeros, delivered at the pace of a 16 kHz recorder. The direction of arrival is
 * 180 * E1 / (E0 + E1) degrees from the two channels' energies since the last wake-up status
 * change.
 */
#include <unistd.h>
#include "jni_util.h"

static FILE *source;
static int open_recorders;
static jlong next_handle;
static double energy[2];

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_initHal(JNIEnv *env, jobject self, jint type, jstring authorization) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    char *path = jstr(env, (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "uni4mic.source")));
    if (source) fclose(source);
    source = path ? fopen(path, "rb") : NULL;
    free(path);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_altemex_jni_Uni4micHalJNI_openAudioIn(JNIEnv *env, jobject self, jint channel) {
    open_recorders++;
    return ++next_handle;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_startRecorder(JNIEnv *env, jobject self, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_readData(JNIEnv *env, jobject self, jlong h, jbyteArray buffer, jint size) {
    jbyte *data = calloc(size + 4, 1);
    if (source && fread(data, 1, size, source) < (size_t) size) {
        fclose(source);
        source = NULL;
    }
    for (jint i = 0; i + 1 < size; i += 2) {
        double s = sample_at(data, i / 2);
        energy[(i / 2) % 2] += s * s;
    }
    (*env)->SetByteArrayRegion(env, buffer, 0, size, data);
    free(data);
    usleep((useconds_t) (size / 4) * 1000000 / 16000);
    return size;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_stopRecorder(JNIEnv *env, jobject self, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_closeAudioIn(JNIEnv *env, jobject self, jlong h) {
    if (open_recorders > 0) open_recorders--;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_set4MicWakeUpStatus(JNIEnv *env, jobject self, jint status) {
    energy[0] = energy[1] = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_get4MicDoaResult(JNIEnv *env, jobject self) {
    double total = energy[0] + energy[1];
    return total > 0 ? (jint) (180 * energy[1] / total) : 0;
}

/* open recorders besides the caller's */
JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_get4MicRecordercount(JNIEnv *env, jobject self) {
    return open_recorders > 1 ? open_recorders - 1 : 0;
}

JNIEXPORT jstring JNICALL Java_com_altemex_jni_Uni4micHalJNI_get4MicBoardVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "uni4mic-hal-standin-1.0");
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_set4MicUtteranceTimeLen(JNIEnv *env, jobject self, jint value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_set4MicDelayTime(JNIEnv *env, jobject self, jint value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_set4MicDebugMode(JNIEnv *env, jobject self, jint value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_close4MicAlgorithm(JNIEnv *env, jobject self, jint value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_Uni4micHalJNI_set4MicSSLON(JNIEnv *env, jobject self, jint value) {
    return 0;
}
