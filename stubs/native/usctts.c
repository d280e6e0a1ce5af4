/*
 * Stand-in for libusctts.so, the online synthesis client and its server behind
 * cn.gardario.tts.JniClient; not the real client, and no network. It speaks the stand-in voice
 * (voice.h) as option 104 ("spd=..;vol=..;vcn=..;smt=..;emt=..;sampleRate=..;") shapes it: the
 * voice is 1 + (sum of the vcn bytes) % 8, the silences are at that sample rate. Results come in
 * chunks of at most 4096 bytes, the last one with syn[0] = 2.
 */
#include "jni_util.h"
#include "voice.h"

typedef struct {
    double speed;
    int half, front_ms, back_ms, rate;
    pcm_buf pcm;
    long pos;
} client;

JNIEXPORT jlong JNICALL Java_cn_gardario_tts_JniClient_nativeCreateExt(JNIEnv *env, jobject self, jstring key, jstring address, jstring port) {
    client *c = calloc(1, sizeof(client));
    c->half = 1;
    c->rate = VOICE_RATE;
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_JniClient_nativeSetOption(JNIEnv *env, jobject self, jlong h, jint key, jstring value) {
    client *c = (client *) (intptr_t) h;
    char *params = jstr(env, value);
    if (key == 104 && params) {
        for (char *p = strtok(params, ";"); p; p = strtok(NULL, ";")) {
            char *v = strchr(p, '=');
            if (v == NULL) continue;
            *v++ = 0;
            if (!strcmp(p, "spd")) c->speed = atof(v);
            if (!strcmp(p, "smt")) c->front_ms = atoi(v);
            if (!strcmp(p, "emt")) c->back_ms = atoi(v);
            if (!strcmp(p, "sampleRate") && atoi(v) > 0) c->rate = atoi(v);
            if (!strcmp(p, "vcn")) {
                int sum = 0;
                for (unsigned char *b = (unsigned char *) v; *b; b++) sum += *b;
                c->half = 1 + sum % 8;
            }
        }
    }
    free(params);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_JniClient_nativeStart(JNIEnv *env, jobject self, jlong h, jstring format, jstring encode) {
    client *c = (client *) (intptr_t) h;
    c->pcm.n = c->pos = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_JniClient_nativeTextPut(JNIEnv *env, jobject self, jlong h, jstring text) {
    client *c = (client *) (intptr_t) h;
    char *s = jstr(env, text);
    voice_speak(&c->pcm, s ? s : "", voice_run(c->speed), c->half, c->front_ms, c->back_ms, c->rate);
    free(s);
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_cn_gardario_tts_JniClient_nativeGetResult(JNIEnv *env, jobject self, jlong h, jintArray size, jintArray syn, jintArray err) {
    client *c = (client *) (intptr_t) h;
    long samples = c->pcm.n - c->pos;
    if (samples > 2048) samples = 2048;
    jbyteArray result = (*env)->NewByteArray(env, (jsize) samples * 2);
    put_samples(env, result, c->pcm.s + c->pos, samples);
    c->pos += samples;
    jint length = (jint) samples * 2, status = c->pos == c->pcm.n ? 2 : 1, error = 0;
    (*env)->SetIntArrayRegion(env, size, 0, 1, &length);
    (*env)->SetIntArrayRegion(env, syn, 0, 1, &status);
    (*env)->SetIntArrayRegion(env, err, 0, 1, &error);
    return result;
}

JNIEXPORT jint JNICALL Java_cn_gardario_tts_JniClient_nativeStop(JNIEnv *env, jobject self, jlong h) {
    client *c = (client *) (intptr_t) h;
    c->pos = c->pcm.n;
    return 0;
}

JNIEXPORT void JNICALL Java_cn_gardario_tts_JniClient_nativeRelease(JNIEnv *env, jobject self, jlong h) {
    client *c = (client *) (intptr_t) h;
    pcm_free(&c->pcm);
    free(c);
}
