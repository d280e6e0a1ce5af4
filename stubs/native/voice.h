/*
 * Stand-in voice shared by the native stand-ins of this SDK's engines; not a speech engine.
 * Audio is 16-bit little-endian mono PCM.
 * Speaking: each UTF-8 byte b of a text is a tone of `run` samples of magnitude 100 * (b + 1),
 * the sign flipping every `half` samples (the voice), then 16 zero samples.
 * Hearing: a sample is silent when |s| < 50; a tone is a stretch of non-silent samples, its byte
 * round(mean|s| / 100) - 1, clean when every |s| lies within 25 of the mean; an utterance ends
 * after 800 silent samples. Its text is the bytes of its clean tones (whole UTF-8 characters of 1
 * to 3 bytes, no control characters), its score 100 * clean tones / tones.
 * Voiceprint: 512 floats, element k counting the sign runs of k + 1 samples, scaled to unit length.
 */
#ifndef VOICE_H
#define VOICE_H

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define VOICE_RATE 16000
#define VOICE_SILENT 50
#define VOICE_END_SILENCE 800
#define VOICE_MAX_BYTES 4096
#define VOICE_DIM 512

typedef struct {
    short *s;
    long n, cap;
} pcm_buf;

static void pcm_add(pcm_buf *b, short v) {
    if (b->n == b->cap) {
        b->cap = b->cap ? b->cap * 2 : 8192;
        b->s = realloc(b->s, b->cap * sizeof(short));
    }
    b->s[b->n++] = v;
}

static void pcm_free(pcm_buf *b) {
    free(b->s);
    memset(b, 0, sizeof *b);
}

/* samples per byte for a speed: 16000 / speed, 320 when no speed is set, at least 32 */
static int voice_run(double speed) {
    int run = speed > 0 ? (int) (VOICE_RATE / speed) : 320;
    return run < 32 ? 32 : run;
}

static void voice_silence(pcm_buf *b, long ms, int rate) {
    for (long n = ms * rate / 1000; n > 0; n--) pcm_add(b, 0);
}

static void voice_speak(pcm_buf *b, const char *text, int run, int half, int front_ms, int back_ms, int rate) {
    if (half < 1) half = 1;
    if (half > 8) half = 8;
    voice_silence(b, front_ms, rate);
    for (const unsigned char *p = (const unsigned char *) text; *p; p++) {
        int a = 100 * (*p + 1);
        for (int i = 0; i < run; i++) pcm_add(b, (i / half) % 2 ? -a : a);
        for (int i = 0; i < 16; i++) pcm_add(b, 0);
    }
    voice_silence(b, back_ms, rate);
}

enum { HEAR_NONE, HEAR_TONE, HEAR_END };

typedef struct {
    long fed, silence;                 /* samples fed this session, silent samples in a row */
    long tone_n;                       /* tone in progress */
    double tone_sum;
    int tone_min, tone_max;
    int tones, clean;                  /* utterance in progress */
    long start, end;                   /* its first and last non-silent sample */
    unsigned char bytes[VOICE_MAX_BYTES];
    int nbytes;
} hearer;

static void hear_tone_end(hearer *h) {
    double mean = h->tone_sum / h->tone_n;
    int b = (int) lround(mean / 100) - 1;
    h->tones++;
    if (h->tone_max - mean <= 25 && mean - h->tone_min <= 25) {
        h->clean++;
        if (h->nbytes < VOICE_MAX_BYTES && b >= 0 && b <= 255) h->bytes[h->nbytes++] = (unsigned char) b;
    }
    h->tone_n = 0;
}

/* hears one sample: HEAR_TONE when a tone ended, HEAR_END when the utterance ended */
static int hear_sample(hearer *h, short s) {
    int a = s < 0 ? -s : s;
    long pos = h->fed++;
    if (a >= VOICE_SILENT) {
        if (h->tone_n == 0) {
            if (h->tones == 0) h->start = pos;
            h->tone_sum = 0;
            h->tone_min = h->tone_max = a;
        }
        h->tone_n++;
        h->tone_sum += a;
        if (a < h->tone_min) h->tone_min = a;
        if (a > h->tone_max) h->tone_max = a;
        h->end = pos;
        h->silence = 0;
        return HEAR_NONE;
    }
    int event = HEAR_NONE;
    if (h->tone_n > 0) {
        hear_tone_end(h);
        event = HEAR_TONE;
    }
    if (++h->silence == VOICE_END_SILENCE && h->tones > 0) event = HEAR_END;
    return event;
}

/* ends a tone still open, as when the audio stops; true when the utterance holds any tone */
static int hear_flush(hearer *h) {
    if (h->tone_n > 0) hear_tone_end(h);
    return h->tones > 0;
}

static void hear_next_utterance(hearer *h) {
    h->tones = h->clean = h->nbytes = 0;
    h->tone_n = 0;
}

static int hear_score(const hearer *h) {
    return h->tones ? 100 * h->clean / h->tones : 0;
}

static long hear_ms(long samples) {
    return samples * 1000 / VOICE_RATE;
}

/* the heard text: whole UTF-8 characters of 1 to 3 bytes, no control characters */
static void hear_text(const hearer *h, char *out, int size) {
    int n = 0;
    for (int i = 0; i < h->nbytes;) {
        unsigned char c = h->bytes[i];
        int len = c < 0x80 ? 1 : (c >= 0xC0 && c < 0xE0) ? 2 : (c >= 0xE0 && c < 0xF0) ? 3 : 0;
        int ok = len > 0 && i + len <= h->nbytes && !(len == 1 && (c < 0x20 || c == 0x7F));
        for (int k = 1; ok && k < len; k++) ok = (h->bytes[i + k] & 0xC0) == 0x80;
        if (!ok) {
            i++;
            continue;
        }
        if (n + len < size) {
            memcpy(out + n, h->bytes + i, len);
            n += len;
        }
        i += len;
    }
    out[n] = 0;
}

typedef struct {
    double v[VOICE_DIM];
    int sign, run, heard;
} vprint;

static void vprint_run_end(vprint *p) {
    if (p->sign != 0 && p->run >= 1 && p->run <= VOICE_DIM) p->v[p->run - 1]++;
}

static void vprint_sample(vprint *p, short s) {
    int sign = s >= VOICE_SILENT ? 1 : s <= -VOICE_SILENT ? -1 : 0;
    if (sign != 0) p->heard = 1;
    if (sign != 0 && sign == p->sign) {
        p->run++;
        return;
    }
    vprint_run_end(p);
    p->sign = sign;
    p->run = sign != 0;
}

/* the unit-length voiceprint of the samples heard */
static void vprint_finish(vprint *p, float *out) {
    double norm = 0;
    vprint_run_end(p);
    p->sign = p->run = 0;
    for (int k = 0; k < VOICE_DIM; k++) norm += p->v[k] * p->v[k];
    norm = sqrt(norm);
    for (int k = 0; k < VOICE_DIM; k++) out[k] = norm > 0 ? (float) (p->v[k] / norm) : 0;
}

static float vprint_score(const float *a, const float *b) {
    double dot = 0;
    for (int k = 0; k < VOICE_DIM; k++) dot += (double) a[k] * b[k];
    return (float) (100 * dot);
}

#endif
