/*
 * Stand-in for libvadnn.so, the local voice activity detector behind com.altemex.jni.UniVadnn;
 * not the real model. A chunk is speech when its mean |s| is at least 50 (voice.h). It returns -1
 * on the first speech chunk, 1001 when no speech came within option 2 (front silence, ms) of the
 * reset, 3 when option 0 (back silence, ms) of silence followed speech, else 0; after 1001 or 3
 * it answers 0 until the next reset.
 */
#include "jni_util.h"
#include "voice.h"

typedef struct {
    long front_ms, back_ms, fed, silence;
    int speech, done;
} vad;

JNIEXPORT jlong JNICALL Java_com_altemex_jni_UniVadnn_uniVadInit(JNIEnv *env, jclass cls, jstring model, jobject context) {
    char *path = jstr(env, model);
    vad *v = file_exists(path) ? calloc(1, sizeof(vad)) : NULL;
    free(path);
    if (v) {
        v->front_ms = 5000;
        v->back_ms = 400;
    }
    return (jlong) (intptr_t) v;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_UniVadnn_uniVadSetOption(JNIEnv *env, jclass cls, jlong h, jint key, jstring value) {
    vad *v = (vad *) (intptr_t) h;
    char *text = jstr(env, value);
    if (key == 2) v->front_ms = atol(text);
    if (key == 0) v->back_ms = atol(text);
    free(text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_UniVadnn_uniVadReset(JNIEnv *env, jclass cls, jlong h) {
    vad *v = (vad *) (intptr_t) h;
    v->fed = v->silence = 0;
    v->speech = v->done = 0;
    return 0;
}

/* the caller passes (buffer, offset, length) */
JNIEXPORT jint JNICALL Java_com_altemex_jni_UniVadnn_uniVadProcess2(JNIEnv *env, jclass cls, jlong h, jbyteArray data, jint offset, jint len) {
    vad *v = (vad *) (intptr_t) h;
    if (v->done) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    long n = len / 2;
    double sum = 0;
    for (long i = 0; i < n; i++) sum += abs(sample_at(b + offset, i));
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    v->fed += n;
    if (n > 0 && sum / n >= VOICE_SILENT) {
        v->silence = 0;
        if (v->speech) return 0;
        v->speech = 1;
        return -1;
    }
    if (!v->speech) {
        v->done = hear_ms(v->fed) >= v->front_ms;
        return v->done ? 1001 : 0;
    }
    v->silence += n;
    v->done = hear_ms(v->silence) >= v->back_ms;
    return v->done ? 3 : 0;
}

JNIEXPORT jint JNICALL Java_com_altemex_jni_UniVadnn_uniVadFree(JNIEnv *env, jclass cls, jlong h) {
    free((vad *) (intptr_t) h);
    return 0;
}
