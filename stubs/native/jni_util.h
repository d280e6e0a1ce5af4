/* Small JNI helpers shared by the native stand-ins of stubs/native. */
#ifndef JNI_UTIL_H
#define JNI_UTIL_H

#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* a malloc'd UTF-8 copy of s, NULL for a null string */
static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* the whole file as a malloc'd string, NULL when it cannot be read */
static char *read_file(const char *path) {
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *text = malloc(n + 1);
    n = (long) fread(text, 1, n, f);
    text[n] = 0;
    fclose(f);
    return text;
}

static int file_exists(const char *path) {
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (f) fclose(f);
    return f != NULL;
}

/* the PCM samples of a Java byte array, little-endian */
static short sample_at(const jbyte *b, long i) {
    return (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
}

/* writes n samples into a Java byte array as little-endian PCM */
static void put_samples(JNIEnv *env, jbyteArray array, const short *s, long n) {
    jbyte *out = malloc(n * 2 + 1);
    for (long i = 0; i < n; i++) {
        out[2 * i] = (jbyte) (s[i] & 0xff);
        out[2 * i + 1] = (jbyte) ((s[i] >> 8) & 0xff);
    }
    (*env)->SetByteArrayRegion(env, array, 0, n * 2, out);
    free(out);
}

/* a small option store: int keys, string values */
#define MAX_OPTIONS 64
typedef struct {
    int n, keys[MAX_OPTIONS];
    char *values[MAX_OPTIONS];
} options;

static void opt_set(options *o, int key, const char *value) {
    int i = 0;
    while (i < o->n && o->keys[i] != key) i++;
    if (i == MAX_OPTIONS) return;
    if (i == o->n) o->keys[o->n++] = key;
    else free(o->values[i]);
    o->values[i] = strdup(value ? value : "");
}

/* the stored value, "0" when the option was never set */
static const char *opt_get(const options *o, int key) {
    for (int i = 0; i < o->n; i++)
        if (o->keys[i] == key) return o->values[i];
    return "0";
}

#endif
