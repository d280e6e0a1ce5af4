/*
 * Stand-in for libaec.so, the echo canceller behind com.altemex.jni.AEC; not the real algorithm.
 * The input is interleaved 2-channel 16-bit PCM: the microphone channel (option 3, 0 or 1) and
 * the reference. The output is mono microphone minus reference, clamped; bytes of an unfinished
 * frame wait for the next call, and getlast() hands them out.
 */
#include "jni_util.h"

static int mic_channel;
static jbyte tail[4];
static int ntail;

JNIEXPORT jint JNICALL Java_com_altemex_jni_AEC_setOptionInt(JNIEnv *env, jobject self, jint key, jint value) {
    if (key == 3) mic_channel = value ? 1 : 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_AEC_reset(JNIEnv *env, jobject self, jint type, jint value) {
    ntail = 0;
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_altemex_jni_AEC_process(JNIEnv *env, jobject self, jbyteArray data, jbyteArray reference) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *in = malloc(n + ntail);
    memcpy(in, tail, ntail);
    (*env)->GetByteArrayRegion(env, data, 0, n, in + ntail);
    n += ntail;
    jsize frames = n / 4;
    jbyte *out = malloc(frames * 2 + 1);
    for (jsize f = 0; f < frames; f++) {
        int mic = sample_at(in, 2 * f + mic_channel), ref = sample_at(in, 2 * f + 1 - mic_channel);
        int v = mic - ref;
        v = v > 32767 ? 32767 : v < -32768 ? -32768 : v;
        out[2 * f] = (jbyte) (v & 0xff);
        out[2 * f + 1] = (jbyte) ((v >> 8) & 0xff);
    }
    ntail = n - frames * 4;
    memcpy(tail, in + frames * 4, ntail);
    jbyteArray result = (*env)->NewByteArray(env, frames * 2);
    (*env)->SetByteArrayRegion(env, result, 0, frames * 2, out);
    free(in);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_altemex_jni_AEC_getlast(JNIEnv *env, jobject self) {
    jbyteArray result = (*env)->NewByteArray(env, ntail);
    (*env)->SetByteArrayRegion(env, result, 0, ntail, tail);
    ntail = 0;
    return result;
}
