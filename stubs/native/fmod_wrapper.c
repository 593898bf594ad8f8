/* Stands in for the FMOD audio engine's JNI wrapper (the engine is not rebuilt): WAV sounds, MP3 streams that only keep time, rendering to a 16-bit mono WAV; DSP effects are stored, not applied. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define F(r, n) JNIEXPORT r JNICALL Java_com_tallevel_voicechanger_services_FMODService_##n(JNIEnv *env, jobject self
#define U16(b) ((b)[0] | (b)[1] << 8)
#define U32(b) (U16(b) | (unsigned)U16((b) + 2) << 16)
/* MP3 streams are not decoded, so they never render */
#define RENDERING (toFile && pcm)

static short *pcm;          /* mono samples of a WAV sound; NULL for an MP3 stream */
static long total;          /* length in samples */
static int mixRate;         /* cBegin's frequency: the speaker's output rate when > 0 */
static int soundFreq, outputType, playing, toFile, outFreq, outRate, effect;
static double pos, freq, lastTime, volume = 1, pitch = 1, echoDelay;
static char outPath[1024];
static FILE *out;
static unsigned written;

static double now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

/* to the speaker the position follows the wall clock */
static void tick(void) {
    double t = now();
    if (playing && !RENDERING) pos += (t - lastTime) * freq;
    lastTime = t;
}

static unsigned char *slurp(JNIEnv *env, jstring path, long *len) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    unsigned char *b = NULL;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    *len = ftell(f);
    rewind(f);
    b = malloc(*len + 4);
    if (fread(b, 1, *len, f) != (size_t)*len) { free(b); b = NULL; }
    fclose(f);
    return b;
}

static void unload(void) {
    free(pcm);
    pcm = NULL;
    total = soundFreq = playing = 0;
    pos = 0;
}

static jboolean loaded(void) {
    freq = soundFreq;
    return soundFreq > 0;
}

static void header(void) {
    unsigned h[11] = {0x46464952, 36 + written * 2, 0x45564157, 0x20746d66, 16, 1 | 1 << 16,
                      outRate, outRate * 2, 2 | 16 << 16, 0x61746164, written * 2};
    rewind(out);
    fwrite(h, 4, 11, out);
    fseek(out, 0, SEEK_END);
}

static void closeOut(void) {
    if (out) { header(); fclose(out); out = NULL; }
}

F(void, cBegin), jint recordingFrequency) {
    mixRate = recordingFrequency > 0 ? recordingFrequency : 0;
    volume = pitch = 1;
}

F(void, cEnd)) {
    closeOut();
    unload();
    toFile = mixRate = 0;
}

F(jint, cGetDSPBufferSize)) { return 1024; }
F(jint, cGetDSPNumBuffers)) { return 4; }

F(jboolean, cCreateSound), jstring path) {
    long len, i, at = 12, size = 0, ch = 0, rate = 0;
    unsigned char *b = slurp(env, path, &len), *data = NULL;
    unload();
    if (!b) return JNI_FALSE;
    if (len >= 12 && !memcmp(b, "RIFF", 4) && !memcmp(b + 8, "WAVE", 4))
        for (; at + 8 <= len; at += 8 + size + (size & 1)) {
            size = U32(b + at + 4);
            if (!memcmp(b + at, "fmt ", 4) && at + 24 <= len && U16(b + at + 8) == 1 && U16(b + at + 22) == 16) {
                ch = U16(b + at + 10);
                rate = U32(b + at + 12);
            } else if (!memcmp(b + at, "data", 4)) {
                data = b + at + 8;
                if (size > len - at - 8) size = len - at - 8;
                break;
            }
        }
    if (data && rate > 0 && (ch == 1 || ch == 2)) {
        total = size / (2 * ch);
        pcm = malloc(total * sizeof(short) + 2);
        for (i = 0; i < total; i++) {
            short l = U16(data + i * 2 * ch), r = ch == 2 ? U16(data + i * 4 + 2) : l;
            pcm[i] = (l + r) / 2;
        }
        soundFreq = rate;
    }
    free(b);
    return loaded();
}

static const int rates[] = {44100, 48000, 32000};
static const short kbps[2][15] = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
                                  {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

/* bytes of the MPEG 1/2/2.5 layer III frame whose header is at b, 0 when there is none */
static long frame(const unsigned char *b, int *rate, int *spf) {
    int v = b[1] >> 3 & 3, br = b[2] >> 4, sr = b[2] >> 2 & 3;
    if (b[0] != 0xFF || (b[1] & 0xE0) != 0xE0 || v == 1 || (b[1] >> 1 & 3) != 1 || !br || br == 15 || sr == 3) return 0;
    *rate = rates[sr] >> (v == 3 ? 0 : v == 2 ? 1 : 2);
    *spf = v == 3 ? 1152 : 576;
    return (v == 3 ? 144000L : 72000L) * kbps[v != 3][br] / *rate + (b[2] >> 1 & 1);
}

F(jboolean, cCreateStream), jstring path) {
    long len, at = 0, size;
    int rate, spf, r2, s2;
    unsigned char *b = slurp(env, path, &len);
    unload();
    if (!b) return JNI_FALSE;
    if (len >= 10 && !memcmp(b, "ID3", 3))
        at = 10 + (b[5] & 0x10 ? 10 : 0) + ((long)(b[6] & 127) << 21 | (b[7] & 127) << 14 | (b[8] & 127) << 7 | (b[9] & 127));
    for (; at + 4 <= len; at++) {
        if (!(size = frame(b + at, &rate, &spf))) continue;
        /* the first frame counts only when another follows it, so stray sync bytes are skipped */
        if (!soundFreq && at + size + 4 <= len && !frame(b + at + size, &r2, &s2)) continue;
        if (!soundFreq) soundFreq = rate;
        total += spf;
        at += size - 1;
    }
    free(b);
    return loaded();
}

F(jfloat, cGetSoundFrequency)) { return soundFreq; }
F(jint, cGetSoundLength)) { return soundFreq ? total * 1000 / soundFreq : 0; }

F(void, cPrepareForPlay), jint type) {
    tick();
    outputType = type;
    pos = playing = 0;
    volume = 1;
    freq = soundFreq;
}

F(void, cPlayPrepared)) {
    tick();
    if (RENDERING) {
        closeOut();
        outRate = outFreq > 0 ? outFreq : soundFreq;
        written = 0;
        if ((out = fopen(outPath, "wb"))) header();
    }
    playing = 1;
}

F(void, cSetFileOutput), jstring path, jint frequency) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    tick();
    closeOut();
    snprintf(outPath, sizeof outPath, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    outFreq = frequency;
    toFile = 1;
}

F(void, cSetSpeakerOutput)) {
    tick();
    closeOut();
    toFile = 0;
}

F(void, cUpdate)) { tick(); }

F(jint, cGetPosition)) {
    tick();
    return soundFreq ? pos * 1000 / soundFreq : 0;
}

F(void, cSetPosition), jint ms) {
    tick();
    pos = ms * (double)soundFreq / 1000;
}

static double sample(long i) {
    if (i >= total) i = total - 1;
    return pcm[outputType == 1 ? total - 1 - i : i];
}

/* a file gets one DSP buffer per call */
F(jboolean, cIsPlaying)) {
    short buf[1024];
    int n = 0;
    tick();
    if (!playing) return JNI_FALSE;
    if (RENDERING) {
        for (; n < 1024 && pos < total; n++, pos += freq / outRate) {
            long i = (long)pos;
            double a = sample(i), s = (a + (sample(i + 1) - a) * (pos - i)) * volume;
            buf[n] = s > 32767 ? 32767 : s < -32768 ? -32768 : s;
        }
        if (out) fwrite(buf, 2, n, out);
        written += n;
    }
    if (pos < total) return JNI_TRUE;
    playing = 0;
    closeOut();
    return JNI_FALSE;
}

F(void, cPause), jboolean pause) {
    tick();
    playing = !pause;
}

F(void, cSetVolume), jfloat v) { volume = v; }

F(void, cSetFrequency), jfloat f) {
    tick();
    freq = f;
}

F(void, cSetPitchShift), jfloat f) { pitch = f; }
F(void, cSetEchoDelay), jfloat d) { echoDelay = d; }
F(void, cAddEffect), jint e, jint soundFrequency) { effect = e; }

F(void, cRemoveAllDSP)) {
    effect = 0;
    pitch = 1;
    echoDelay = 0;
}
