/*
 * Stand-in for libasrfix.so, the offline recognizer and grammar compiler behind
 * cn.gardario.asrfix.JniAsrFix; not the real engine. It hears the stand-in voice (voice.h) and
 * matches the heard text against compiled grammars. A compiled grammar file holds the line
 * "grammar NAME", then one phrase a line; a phrase may hold a slot <C_name> that
 * UalOFACompileDynamicUserData fills with words. Spaces count on neither side of a match.
 */
#include "jni_util.h"
#include "voice.h"

#define MAX_GRAMMARS 32
#define MAX_PHRASES 512

typedef struct {
    char *name;
    int n;
    char *items[MAX_PHRASES];
} list;

static list grammars[MAX_GRAMMARS], slots[MAX_GRAMMARS];
static int ngrammars, nslots;
static options opts;
static hearer heard;
static int session_grammar = -1, quick_sent;
static char result[VOICE_MAX_BYTES + 64];
static long last_start_ms, last_end_ms;

static void list_clear(list *l) {
    for (int i = 0; i < l->n; i++) free(l->items[i]);
    l->n = 0;
}

/* drops the spaces of s in place */
static char *without_spaces(char *s) {
    char *out = s;
    for (char *p = s; *p; p++)
        if (*p != ' ') *out++ = *p;
    *out = 0;
    return s;
}

static void list_add(list *l, const char *item, int len) {
    char *s = without_spaces(strndup(item, len));
    if (l->n < MAX_PHRASES && *s) l->items[l->n++] = s;
    else free(s);
}

/* the list of that name in lists, added when missing */
static list *named(list *lists, int *count, const char *name) {
    for (int i = 0; i < *count; i++)
        if (!strcmp(lists[i].name, name)) return &lists[i];
    if (*count == MAX_GRAMMARS) return NULL;
    lists[*count].name = strdup(name);
    lists[*count].n = 0;
    return &lists[(*count)++];
}

/* loads a compiled grammar text, replacing a grammar of the same name */
static int load_grammar(const char *text) {
    char name[256];
    if (text == NULL || sscanf(text, "grammar %255s", name) != 1) return -1;
    list *g = named(grammars, &ngrammars, name);
    if (g == NULL) return -1;
    list_clear(g);
    for (const char *line = strchr(text, '\n'); line; line = strchr(line, '\n')) {
        line++;
        const char *end = strchr(line, '\n');
        list_add(g, line, end ? (int) (end - line) : (int) strlen(line));
    }
    return 0;
}

/* the compiled form of a JSGF text: its grammar name and the alternatives of public <main> */
static char *compile_jsgf(const char *jsgf) {
    char name[256];
    const char *g = jsgf ? strstr(jsgf, "grammar ") : NULL;
    const char *body = jsgf ? strstr(jsgf, "public <main>") : NULL;
    if (g == NULL || body == NULL || sscanf(g, "grammar %255[^; \n]", name) != 1) return NULL;
    body = strchr(body, '=');
    if (body == NULL) return NULL;
    char *out = malloc(strlen(jsgf) + 300);
    int n = sprintf(out, "grammar %s\n", name);
    for (const char *p = body + 1; *p && *p != ';'; p++) {
        if (!strncmp(p, "<s>", 3) || !strncmp(p, "</s>", 4)) {
            p += p[1] == '/' ? 3 : 2;
        } else if (*p == '|') {
            if (out[n - 1] != '\n') out[n++] = '\n';
        } else if (!strchr("\"()[] \t\r\n", *p)) {
            out[n++] = *p;
        }
    }
    if (out[n - 1] != '\n') out[n++] = '\n';
    out[n] = 0;
    return out;
}

/* a phrase matches a text equal to it with each slot replaced by one of its words */
static int match(const char *phrase, const char *text) {
    if (*phrase == 0) return *text == 0;
    if (!strncmp(phrase, "<C_", 3) && strchr(phrase, '>')) {
        const char *close = strchr(phrase, '>');
        for (int i = 0; i < nslots; i++) {
            if (strncmp(slots[i].name, phrase, close - phrase + 1) || slots[i].name[close - phrase + 1]) continue;
            for (int w = 0; w < slots[i].n; w++) {
                size_t len = strlen(slots[i].items[w]);
                if (!strncmp(text, slots[i].items[w], len) && match(close + 1, text + len)) return 1;
            }
        }
        return 0;
    }
    return *phrase == *text && match(phrase + 1, text + 1);
}

static int session_matches(const char *text) {
    for (int g = 0; g < ngrammars; g++) {
        if (session_grammar >= 0 && g != session_grammar) continue;
        for (int i = 0; i < grammars[g].n; i++)
            if (match(grammars[g].items[i], text)) return 1;
    }
    return 0;
}

/* keeps the result of the utterance heard so far when its text matches a phrase */
static int take_result(void) {
    char text[VOICE_MAX_BYTES + 1], bare[VOICE_MAX_BYTES + 1];
    hear_text(&heard, text, sizeof text);
    if (!session_matches(without_spaces(strcpy(bare, text)))) return 0;
    snprintf(result, sizeof result, "<s> %s </s>\n%d", text, hear_score(&heard));
    last_start_ms = hear_ms(heard.start);
    last_end_ms = hear_ms(heard.end + 16); /* rounded up: the span holds the whole utterance */
    return 1;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAInitialize(JNIEnv *env, jobject self, jstring dir, jstring grammar_path) {
    char *d = jstr(env, dir), *path = jstr(env, grammar_path);
    char model[2048];
    snprintf(model, sizeof model, "%s%s", d ? d : "", "asrfix.dat");
    char *text = read_file(path);
    int ret = file_exists(model) ? load_grammar(text) : -2;
    free(text);
    free(d);
    free(path);
    return ret;
}

JNIEXPORT jstring JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "asrfix-standin-1.0");
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAGetEncryptionScheme(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFASetOptionInt(JNIEnv *env, jobject self, jint key, jint value) {
    char v[16];
    snprintf(v, sizeof v, "%d", value);
    opt_set(&opts, key, v);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAGetOptionInt(JNIEnv *env, jobject self, jint key) {
    if (key == 101) return (jint) last_start_ms;
    if (key == 102) return (jint) last_end_ms;
    return atoi(opt_get(&opts, key));
}

JNIEXPORT jlong JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAInitializeUserDataCompiler(JNIEnv *env, jobject self, jstring dir) {
    return 1;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAGrammarCompilerSetOptionInt(JNIEnv *env, jobject self, jlong h, jint key, jint value) {
    return 0;
}

JNIEXPORT void JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAReleaseUserDataCompiler(JNIEnv *env, jobject self, jlong h) {
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFACompileUserData(JNIEnv *env, jobject self, jlong h, jstring jsgf, jstring name, jstring out_path) {
    char *text = jstr(env, jsgf), *path = jstr(env, out_path);
    char *compiled = compile_jsgf(text);
    FILE *f = compiled && path ? fopen(path, "wb") : NULL;
    if (f) {
        fputs(compiled, f);
        fclose(f);
    }
    free(compiled);
    free(text);
    free(path);
    return f ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAReLoadGrammar(JNIEnv *env, jobject self, jstring grammar_path) {
    char *path = jstr(env, grammar_path);
    char *text = read_file(path);
    int ret = load_grammar(text);
    free(text);
    free(path);
    return ret;
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFALoadCompiledJsgf(JNIEnv *env, jobject self, jlong h, jstring jsgf_path) {
    char *path = jstr(env, jsgf_path);
    char *text = read_file(path);
    char *compiled = compile_jsgf(text);
    int ret = compiled ? load_grammar(compiled) : -1;
    free(compiled);
    free(text);
    free(path);
    return ret;
}

/* vocabulary as "<C_x>\nword\n...\n</C_x>" blocks: each fills slot <C_x> anew */
JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFACompileDynamicUserData(JNIEnv *env, jobject self, jlong h, jstring vocab, jstring tag) {
    char *text = jstr(env, vocab);
    list *slot = NULL;
    for (char *line = text ? strtok(text, "\n") : NULL; line; line = strtok(NULL, "\n")) {
        if (!strncmp(line, "</", 2)) {
            slot = NULL;
        } else if (!strncmp(line, "<C_", 3)) {
            slot = named(slots, &nslots, line);
            if (slot) list_clear(slot);
        } else if (slot) {
            list_add(slot, line, (int) strlen(line));
        }
    }
    free(text);
    return 0;
}

/* a session on the grammar named tag, on all grammars when none has that name */
JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAStart(JNIEnv *env, jobject self, jstring tag, jint model) {
    char *t = jstr(env, tag);
    session_grammar = -1;
    for (int g = 0; t && g < ngrammars; g++)
        if (!strcmp(grammars[g].name, t)) session_grammar = g;
    free(t);
    memset(&heard, 0, sizeof heard);
    quick_sent = 0;
    result[0] = 0;
    return 0;
}

/* 10 once when the text so far first matches a phrase, 2 when an utterance ends on a phrase or
 * after it gave 10 (the result then names that phrase), else 1 */
JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFARecognize(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    int code = 1;
    for (long i = 0; i < size / 2; i++) {
        int event = hear_sample(&heard, sample_at(b, i));
        if (event == HEAR_TONE && !quick_sent && take_result()) {
            quick_sent = 1;
            if (code == 1) code = 10;
        } else if (event == HEAR_END) {
            if (take_result() || quick_sent) code = 2;
            hear_next_utterance(&heard);
            quick_sent = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return code;
}

JNIEXPORT jstring JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAGetResult(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, result);
}

JNIEXPORT jint JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFAStop(JNIEnv *env, jobject self) {
    memset(&heard, 0, sizeof heard);
    return 0;
}

JNIEXPORT void JNICALL Java_cn_gardario_asrfix_JniAsrFix_UalOFARelease(JNIEnv *env, jobject self) {
    for (int g = 0; g < ngrammars; g++) {
        list_clear(&grammars[g]);
        free(grammars[g].name);
    }
    ngrammars = 0;
}
