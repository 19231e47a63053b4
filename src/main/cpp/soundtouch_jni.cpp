// soundtouch_jni: the native side of com.welteno.audio.editor.engine.SoundTouchProcessor.
// Reads a 16-bit PCM WAV, runs it through SoundTouch (pitch in semitones, tempo, rate) and writes a 16-bit PCM WAV
// with the same sample rate and channel count. Return codes are the ones SoundTouchProcessor turns into messages:
// 0 ok, -1 cannot open input, -2 bad WAV, -3 not 16-bit PCM, -4 cannot create (or write) output.
#include <jni.h>
#include <cstdio>
#include <cstring>
#include <string>
#include <vector>
#include <SoundTouch.h>

using soundtouch::SoundTouch;
using soundtouch::SAMPLETYPE;

namespace {

// WAV fields are little-endian whatever the host is.
unsigned readLe(const unsigned char *p, int n) {
    unsigned v = 0;
    for (int i = n - 1; i >= 0; i--) v = (v << 8) | p[i];
    return v;
}

void putLe(unsigned char *p, unsigned v, int n) {
    for (int i = 0; i < n; i++) p[i] = (unsigned char) (v >> (8 * i));
}

// Writes the 44-byte canonical header; called once with dataBytes 0 and again at the end with the real size.
bool writeHeader(FILE *f, unsigned channels, unsigned sampleRate, unsigned dataBytes) {
    unsigned char h[44];
    memcpy(h, "RIFF", 4);
    putLe(h + 4, 36 + dataBytes, 4);
    memcpy(h + 8, "WAVEfmt ", 8);
    putLe(h + 16, 16, 4);
    putLe(h + 20, 1, 2);                            // PCM
    putLe(h + 22, channels, 2);
    putLe(h + 24, sampleRate, 4);
    putLe(h + 28, sampleRate * channels * 2, 4);    // byte rate
    putLe(h + 32, channels * 2, 2);                 // block align
    putLe(h + 34, 16, 2);                           // bits per sample
    memcpy(h + 36, "data", 4);
    putLe(h + 40, dataBytes, 4);
    return fseek(f, 0, SEEK_SET) == 0 && fwrite(h, 1, 44, f) == 44;
}

struct Wav {
    unsigned channels = 0, sampleRate = 0;
    unsigned long dataBytes = 0;    // bytes of sample data from the current file position
};

// Walks the RIFF chunks up to "data", leaving the file positioned at the first sample.
int readHeader(FILE *f, Wav &w) {
    unsigned char b[40];
    if (fread(b, 1, 12, f) != 12 || memcmp(b, "RIFF", 4) != 0 || memcmp(b + 8, "WAVE", 4) != 0) return -2;
    bool haveFmt = false;
    for (;;) {
        if (fread(b, 1, 8, f) != 8) return -2;      // no data chunk
        unsigned long size = readLe(b + 4, 4);
        if (memcmp(b, "fmt ", 4) == 0) {
            if (size < 16) return -2;
            unsigned n = size < sizeof b ? (unsigned) size : (unsigned) sizeof b;
            if (fread(b, 1, n, f) != n) return -2;
            unsigned format = readLe(b, 2);
            w.channels = readLe(b + 2, 2);
            w.sampleRate = readLe(b + 4, 4);
            unsigned bits = readLe(b + 14, 2);
            // WAVE_FORMAT_EXTENSIBLE keeps the real format in the first two bytes of its sub-format GUID.
            if (format == 0xFFFE && n >= 26) format = readLe(b + 24, 2);
            if (format != 1 || bits != 16) return -3;
            if (w.channels == 0 || w.channels > SOUNDTOUCH_MAX_CHANNELS || w.sampleRate == 0) return -2;
            if (fseek(f, (long) (size - n + (size & 1)), SEEK_CUR) != 0) return -2;
            haveFmt = true;
        } else if (memcmp(b, "data", 4) == 0) {
            if (!haveFmt) return -2;
            // A WAV written to a pipe has no real size here; the data then runs to the end of the file.
            long here = ftell(f);
            fseek(f, 0, SEEK_END);
            unsigned long rest = (unsigned long) (ftell(f) - here);
            fseek(f, here, SEEK_SET);
            w.dataBytes = size < rest && size != 0 ? size : rest;
            return 0;
        } else if (fseek(f, (long) (size + (size & 1)), SEEK_CUR) != 0) {  // chunks are padded to even sizes
            return -2;
        }
    }
}

// Takes what SoundTouch has ready and appends it to the output as 16-bit samples.
bool drain(SoundTouch &st, FILE *out, unsigned channels, std::vector<SAMPLETYPE> &buf,
           std::vector<unsigned char> &bytes, unsigned long &written) {
    unsigned frames = (unsigned) (buf.size() / channels);
    unsigned got;
    while ((got = st.receiveSamples(buf.data(), frames)) > 0) {
        for (unsigned i = 0; i < got * channels; i++) {
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
            int v = buf[i];
#else
            float s = buf[i] * 32768.0f;
            int v = s >= 32767.0f ? 32767 : s <= -32768.0f ? -32768 : (int) (s < 0 ? s - 0.5f : s + 0.5f);
#endif
            putLe(&bytes[2 * i], (unsigned) v, 2);
        }
        size_t n = (size_t) got * channels * 2;
        if (fwrite(bytes.data(), 1, n, out) != n) return false;
        written += n;
    }
    return true;
}

int processFile(const char *inputPath, const char *outputPath, float pitch, float tempo, float rate, int quickSeek) {
    FILE *in = fopen(inputPath, "rb");
    if (!in) return -1;
    Wav w;
    int rc = readHeader(in, w);
    if (rc != 0) { fclose(in); return rc; }
    FILE *out = fopen(outputPath, "wb");
    if (!out) { fclose(in); return -4; }

    SoundTouch st;
    st.setSampleRate(w.sampleRate);
    st.setChannels(w.channels);
    st.setPitchSemiTones(pitch);
    st.setTempo(tempo);
    st.setRate(rate);
    st.setSetting(SETTING_USE_QUICKSEEK, quickSeek);

    const unsigned frames = 4096;
    std::vector<SAMPLETYPE> buf(frames * w.channels);
    std::vector<unsigned char> bytes(frames * w.channels * 2);
    unsigned long written = 0, left = w.dataBytes;
    bool ok = writeHeader(out, w.channels, w.sampleRate, 0);
    while (ok && left >= w.channels * 2) {
        size_t want = bytes.size() < left ? bytes.size() : left;
        size_t got = fread(bytes.data(), 1, want, in);
        unsigned n = (unsigned) (got / (w.channels * 2));   // whole frames only
        if (n == 0) break;
        left -= got;
        for (unsigned i = 0; i < n * w.channels; i++) {
            short s = (short) readLe(&bytes[2 * i], 2);
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
            buf[i] = s;
#else
            buf[i] = s / 32768.0f;
#endif
        }
        st.putSamples(buf.data(), n);
        ok = drain(st, out, w.channels, buf, bytes, written);
    }
    fclose(in);
    // flush pushes out the samples SoundTouch still holds, so the output is not cut short.
    st.flush();
    ok = ok && drain(st, out, w.channels, buf, bytes, written);
    ok = ok && writeHeader(out, w.channels, w.sampleRate, (unsigned) written);
    if (fclose(out) != 0) ok = false;
    return ok ? 0 : -4;
}

}  // namespace

extern "C" JNIEXPORT jint JNICALL
Java_com_welteno_audio_editor_engine_SoundTouchProcessor_nativeProcessFile(
        JNIEnv *env, jclass, jstring inputPath, jstring outputPath,
        jfloat pitchSemitones, jfloat tempo, jfloat rate, jint quickSeek) {
    if (!inputPath) return -1;
    if (!outputPath) return -4;
    const char *in = env->GetStringUTFChars(inputPath, nullptr);
    const char *out = env->GetStringUTFChars(outputPath, nullptr);
    int rc = processFile(in, out, pitchSemitones, tempo, rate, quickSeek);
    env->ReleaseStringUTFChars(inputPath, in);
    env->ReleaseStringUTFChars(outputPath, out);
    return rc;
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_welteno_audio_editor_engine_SoundTouchProcessor_nativeGetVersion(JNIEnv *env, jclass) {
    return env->NewStringUTF(SoundTouch::getVersionString());
}
