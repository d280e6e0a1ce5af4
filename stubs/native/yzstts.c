/*
 * Stand-in for libyzstts.so, the offline synthesis engine behind
 * cn.gardario.tts.offline.lib.YzsTts; not the real engine. It speaks the stand-in voice
 * (voice.h) at 16 kHz. The text of a back model file is the voice (1 to 8); options 1 (speed),
 * 6 and 7 (front and back silence, ms) shape the speech.
 */
#include "jni_util.h"
#include "voice.h"

typedef struct {
    int half, front_ms, back_ms;
    double speed;
    pcm_buf pcm;
    long pos;
} tts;

/* the voice of a back model file, 0 when it cannot be read */
static int model_voice(const char *path) {
    char *text = read_file(path);
    if (text == NULL) return 0;
    int half = atoi(text);
    free(text);
    return half < 1 ? 1 : half > 8 ? 8 : half;
}

JNIEXPORT jlong JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_createbase(JNIEnv *env, jobject self, jobject context, jstring front, jstring back, jstring dict, jstring reserve) {
    char *f = jstr(env, front), *b = jstr(env, back);
    int half = b && *b ? model_voice(b) : 1;
    int ok = half > 0 && (f == NULL || *f == 0 || file_exists(f));
    free(f);
    free(b);
    if (!ok) return 0;
    int *base = malloc(sizeof(int));
    *base = half;
    return (jlong) (intptr_t) base;
}

JNIEXPORT jstring JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_getCheckInfo(JNIEnv *env, jobject self, jobject context) {
    return (*env)->NewStringUTF(env, "yzstts-standin-1.0");
}

JNIEXPORT jlong JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_create(JNIEnv *env, jobject self, jlong base) {
    tts *t = calloc(1, sizeof(tts));
    t->half = *(int *) (intptr_t) base;
    return (jlong) (intptr_t) t;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_setOption(JNIEnv *env, jobject self, jlong h, jint key, jstring value) {
    tts *t = (tts *) (intptr_t) h;
    char *v = jstr(env, value);
    if (key == 1) t->speed = atof(v);
    if (key == 6) t->front_ms = atoi(v);
    if (key == 7) t->back_ms = atoi(v);
    free(v);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_setText(JNIEnv *env, jobject self, jlong h, jstring text) {
    tts *t = (tts *) (intptr_t) h;
    char *s = jstr(env, text);
    t->pcm.n = t->pos = 0;
    voice_speak(&t->pcm, s ? s : "", voice_run(t->speed), t->half, t->front_ms, t->back_ms, VOICE_RATE);
    free(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_receiveSamples(JNIEnv *env, jobject self, jlong h, jbyteArray buffer) {
    tts *t = (tts *) (intptr_t) h;
    long samples = (*env)->GetArrayLength(env, buffer) / 2;
    if (samples > t->pcm.n - t->pos) samples = t->pcm.n - t->pos;
    put_samples(env, buffer, t->pcm.s + t->pos, samples);
    t->pos += samples;
    return (jint) samples * 2;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_cancel(JNIEnv *env, jobject self, jlong h) {
    tts *t = (tts *) (intptr_t) h;
    t->pos = t->pcm.n;
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_changeSpeaker(JNIEnv *env, jobject self, jlong h, jstring back) {
    tts *t = (tts *) (intptr_t) h;
    char *b = jstr(env, back);
    int half = model_voice(b);
    free(b);
    if (half == 0 || t == NULL) return -1;
    t->half = half;
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_release(JNIEnv *env, jobject self, jlong h) {
    tts *t = (tts *) (intptr_t) h;
    pcm_free(&t->pcm);
    free(t);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_offline_lib_YzsTts_releasebase(JNIEnv *env, jobject self, jlong base) {
    free((void *) (intptr_t) base);
    return 0;
}
