/*
 * Stand-in for libvpr.so, the voiceprint engine behind cn.altemex.vpr.lib.Vpr; not the real
 * engine. The base and the session need their XML and every model file it names. An instance
 * accumulates the voiceprint of the stand-in voice (voice.h) and, at stop, enrolls it (mode 1),
 * scores it against one voiceprint (mode 2) or finds the best of several (mode 3); a score of 80
 * or more is a match.
 */
#include "jni_util.h"
#include "voice.h"

typedef struct {
    int mode, amount;
    float *ivectors;
    vprint print;
} instance;

/* true when the XML exists and every file it names (each element's text) exists */
static int config_ok(const char *xml_path) {
    char *xml = read_file(xml_path), name[2048];
    int ok = xml != NULL;
    for (char *p = xml; ok && (p = strchr(p, '>')) != NULL; p++) {
        if (sscanf(p + 1, " %2047[^<]", name) == 1) {
            for (int n = (int) strlen(name); n > 0 && strchr(" \t\r\n", name[n - 1]); n--) name[n - 1] = 0;
            ok = name[0] == 0 || file_exists(name);
        }
    }
    free(xml);
    return ok;
}

static jlong create(JNIEnv *env, jstring xml) {
    char *path = jstr(env, xml);
    jlong handle = config_ok(path) ? (jlong) (intptr_t) malloc(1) : 0;
    free(path);
    return handle;
}

JNIEXPORT jlong JNICALL Java_cn_altemex_vpr_lib_Vpr_createBase(JNIEnv *env, jobject self, jstring xml) {
    return create(env, xml);
}

JNIEXPORT jlong JNICALL Java_cn_altemex_vpr_lib_Vpr_createSession(JNIEnv *env, jobject self, jlong base, jstring xml) {
    return base ? create(env, xml) : 0;
}

JNIEXPORT jlong JNICALL Java_cn_altemex_vpr_lib_Vpr_startSession(JNIEnv *env, jobject self, jlong session, jobject input) {
    jclass cls = (*env)->GetObjectClass(env, input);
    instance *in = calloc(1, sizeof(instance));
    in->mode = (*env)->GetIntField(env, input, (*env)->GetFieldID(env, cls, "mode", "I"));
    in->amount = (*env)->GetIntField(env, input, (*env)->GetFieldID(env, cls, "ivector_amount", "I"));
    jfloatArray ivector = (*env)->GetObjectField(env, input, (*env)->GetFieldID(env, cls, "ivector", "[F"));
    jsize n = ivector ? (*env)->GetArrayLength(env, ivector) : 0;
    if (in->amount * VOICE_DIM > n) in->amount = n / VOICE_DIM;
    in->ivectors = malloc(sizeof(float) * (n + 1));
    if (n > 0) (*env)->GetFloatArrayRegion(env, ivector, 0, n, in->ivectors);
    return (jlong) (intptr_t) in;
}

JNIEXPORT jint JNICALL Java_cn_altemex_vpr_lib_Vpr_resumeSession(JNIEnv *env, jobject self, jlong h, jshortArray data, jint length) {
    instance *in = (instance *) (intptr_t) h;
    if (length <= 0) return -1;
    jshort *s = (*env)->GetShortArrayElements(env, data, NULL);
    for (jint i = 0; i < length; i++) vprint_sample(&in->print, s[i]);
    (*env)->ReleaseShortArrayElements(env, data, s, JNI_ABORT);
    return 0;
}

static void set_int(JNIEnv *env, jobject result, const char *field, int value) {
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), field, "I"), value);
}

JNIEXPORT jint JNICALL Java_cn_altemex_vpr_lib_Vpr_stopSession(JNIEnv *env, jobject self, jlong h, jobject result) {
    instance *in = (instance *) (intptr_t) h;
    jclass cls = (*env)->GetObjectClass(env, result);
    float print[VOICE_DIM], best = -100;
    int best_index = -1;
    vprint_finish(&in->print, print);
    set_int(env, result, "mode", in->mode);
    if (in->mode == 1) {
        jfloatArray ivector = (*env)->NewFloatArray(env, VOICE_DIM);
        (*env)->SetFloatArrayRegion(env, ivector, 0, VOICE_DIM, print);
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "enroll_ivector", "[F"), ivector);
        set_int(env, result, "enroll_result", in->print.heard ? 1 : 0);
    } else {
        for (int i = 0; i < in->amount; i++) {
            float score = vprint_score(print, in->ivectors + i * VOICE_DIM);
            if (score > best) {
                best = score;
                best_index = i;
            }
        }
        (*env)->SetFloatField(env, result, (*env)->GetFieldID(env, cls, "score", "F"), best);
        if (in->mode == 2) set_int(env, result, "verification_result", best >= 80 ? 1 : 0);
        else set_int(env, result, "identification_result", best >= 80 ? best_index : -1);
    }
    free(in->ivectors);
    free(in);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_altemex_vpr_lib_Vpr_resetSession(JNIEnv *env, jobject self, jlong session) {
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_altemex_vpr_lib_Vpr_releaseSession(JNIEnv *env, jobject self, jlong session) {
    free((void *) (intptr_t) session);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_altemex_vpr_lib_Vpr_releaseBase(JNIEnv *env, jobject self, jlong base) {
    free((void *) (intptr_t) base);
    return 0;
}
