/*
 * Stand-in for libuscasr.so, the online recognizer and its server behind
 * cn.gardario.asr.JniUscClient; not the real client, and no network. It hears the stand-in voice
 * (voice.h) and queues the results a server would send: option 60 names the next result
 * (variable, formal, or no when none is left), option 61 hands it out. With filterName= in the
 * NLU parameters (option 201) each utterance also gets an NLU result whose history is the previous
 * text of the dialogue; a dialogue lasts across sessions of a handle until exitMultiRound=true.
 */
#include "jni_util.h"
#include "voice.h"

#define MAX_RESULTS 256

typedef struct {
    options opts;
    int session, vad_stop_sent;
    long session_id;
    hearer heard;
    char partial[VOICE_MAX_BYTES + 1], history[VOICE_MAX_BYTES + 1];
    int head, count;
    char *types[MAX_RESULTS], *results[MAX_RESULTS];
} usc;

static void push(usc *u, const char *type, const char *json) {
    if (u->count == MAX_RESULTS) return;
    int i = (u->head + u->count++) % MAX_RESULTS;
    u->types[i] = strdup(type);
    u->results[i] = strdup(json);
}

static void drop_results(usc *u) {
    for (; u->count > 0; u->count--, u->head = (u->head + 1) % MAX_RESULTS) {
        free(u->types[u->head]);
        free(u->results[u->head]);
    }
}

/* text as a JSON string body */
static void json_text(char *out, const char *text) {
    for (; *text; text++) {
        if (*text == '"' || *text == '\\') *out++ = '\\';
        *out++ = *text;
    }
    *out = 0;
}

static int param_on(const usc *u, int option, const char *param) {
    return strstr(opt_get(&u->opts, option), param) != NULL;
}

static void end_utterance(usc *u) {
    char text[VOICE_MAX_BYTES + 1], t[2 * VOICE_MAX_BYTES + 1], h[2 * VOICE_MAX_BYTES + 1];
    char json[5 * VOICE_MAX_BYTES + 128];
    hear_text(&u->heard, text, sizeof text);
    json_text(t, text);
    snprintf(json, sizeof json, "{\"asr_recongize\":\"%s\"}", t);
    push(u, "formal", json);
    if (param_on(u, 201, "filterName=")) {
        json_text(h, u->history);
        snprintf(json, sizeof json,
                 "{\"retTag\":\"nlu\",\"rc\":0,\"text\":\"%s\",\"service\":\"echo\",\"history\":\"%s\"}", t, h);
        push(u, "formal", json);
        strcpy(u->history, text);
    }
    hear_next_utterance(&u->heard);
    u->partial[0] = 0;
}

JNIEXPORT jlong JNICALL Java_cn_gardario_asr_JniUscClient_createNative(JNIEnv *env, jobject self, jstring host, jint port) {
    return (jlong) (intptr_t) calloc(1, sizeof(usc));
}

JNIEXPORT jint JNICALL Java_cn_gardario_asr_JniUscClient_setOptionInt(JNIEnv *env, jobject self, jlong h, jint key, jint value) {
    char v[16];
    snprintf(v, sizeof v, "%d", value);
    opt_set(&((usc *) (intptr_t) h)->opts, key, v);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asr_JniUscClient_setOptionString(JNIEnv *env, jobject self, jlong h, jint key, jstring value) {
    char *v = jstr(env, value);
    opt_set(&((usc *) (intptr_t) h)->opts, key, v);
    free(v);
    return 0;
}

JNIEXPORT jstring JNICALL Java_cn_gardario_asr_JniUscClient_getOptionValue(JNIEnv *env, jobject self, jlong h, jint key) {
    usc *u = (usc *) (intptr_t) h;
    char id[32];
    if (key == 60) return (*env)->NewStringUTF(env, u->count ? u->types[u->head] : "no");
    if (key == 61) {
        if (u->count == 0) return (*env)->NewStringUTF(env, "");
        jstring json = (*env)->NewStringUTF(env, u->results[u->head]);
        free(u->types[u->head]);
        free(u->results[u->head]);
        u->head = (u->head + 1) % MAX_RESULTS;
        u->count--;
        return json;
    }
    if (key == 21) {
        snprintf(id, sizeof id, "standin-%ld", u->session_id);
        return (*env)->NewStringUTF(env, id);
    }
    return (*env)->NewStringUTF(env, opt_get(&u->opts, key));
}

JNIEXPORT jint JNICALL Java_cn_gardario_asr_JniUscClient_start(JNIEnv *env, jobject self, jlong h) {
    usc *u = (usc *) (intptr_t) h;
    drop_results(u);
    memset(&u->heard, 0, sizeof u->heard);
    u->partial[0] = 0;
    u->session = 1;
    u->session_id++;
    u->vad_stop_sent = 0;
    if (param_on(u, 201, "exitMultiRound=true")) u->history[0] = 0;
    return 0;
}

/* 1, or 5 once a session when an utterance ends with serverVad=true; -1 without a session */
JNIEXPORT jint JNICALL Java_cn_gardario_asr_JniUscClient_recognize(JNIEnv *env, jobject self, jlong h, jbyteArray data, jint size) {
    usc *u = (usc *) (intptr_t) h;
    if (!u->session) return -1;
    char text[VOICE_MAX_BYTES + 1], t[2 * VOICE_MAX_BYTES + 1], json[2 * VOICE_MAX_BYTES + 64];
    int code = 1;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    for (long i = 0; i < size / 2; i++) {
        int event = hear_sample(&u->heard, sample_at(b, i));
        if (event == HEAR_TONE && param_on(u, 34, "variable=true")) {
            hear_text(&u->heard, text, sizeof text);
            if (strlen(text) > strlen(u->partial)) {
                strcpy(u->partial, text);
                json_text(t, text);
                snprintf(json, sizeof json, "{\"asr_recongize\":\"%s\"}", t);
                push(u, "variable", json);
            }
        } else if (event == HEAR_END) {
            end_utterance(u);
            if (param_on(u, 34, "serverVad=true") && !u->vad_stop_sent) {
                u->vad_stop_sent = 1;
                code = 5;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return code;
}

/* ends the open utterance */
JNIEXPORT jint JNICALL Java_cn_gardario_asr_JniUscClient_stop(JNIEnv *env, jobject self, jlong h) {
    usc *u = (usc *) (intptr_t) h;
    if (u->session && hear_flush(&u->heard)) end_utterance(u);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asr_JniUscClient_cancel(JNIEnv *env, jobject self, jlong h) {
    usc *u = (usc *) (intptr_t) h;
    u->session = 0;
    drop_results(u);
    return 0;
}

JNIEXPORT void JNICALL Java_cn_gardario_asr_JniUscClient_destroyNative(JNIEnv *env, jobject self, jlong h) {
    usc *u = (usc *) (intptr_t) h;
    drop_results(u);
    for (int i = 0; i < u->opts.n; i++) free(u->opts.values[i]);
    free(u);
}
