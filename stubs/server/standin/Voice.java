/*
 * Encodes text as tones, one per UTF-8 byte, and decodes PCM back: hear splits utterances at 800
 * silent samples, drops tones whose samples stray more than 25 from their mean, and keeps only
 * well-formed UTF-8 characters of one to three bytes, so with run and half above zero, printable
 * text of such characters survives speak then hear.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in voice in Java, the same as stubs/native/voice.h: not speech, but tones that carry
 * the bytes of a text. Audio is 16-bit little-endian mono PCM at 16 kHz.
 */
public final class Voice {
    private Voice() {
    }

    /**
     * Each UTF-8 byte b: run samples of magnitude 100 * (b + 1), the sign flipping every half
     * samples, then 16 zero samples.
     */
    public static byte[] speak(String text, int run, int half) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int a = 100 * ((b & 0xff) + 1);
            for (int i = 0; i < run; i++) {
                write(out, (i / half) % 2 == 1 ? -a : a);
            }
            for (int i = 0; i < 16; i++) {
                write(out, 0);
            }
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, int sample) {
        out.write(sample & 0xff);
        out.write((sample >> 8) & 0xff);
    }

    /**
     * The texts of the utterances heard: tones separated by less than 800 silent samples, each
     * tone's byte kept when the tone is clean, whole UTF-8 characters of 1 to 3 bytes only.
     */
    public static List<String> hear(byte[] pcm) {
        List<String> utterances = new ArrayList<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int tones = 0;
        int silence = 0;
        List<Integer> tone = new ArrayList<>();
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
            if (s >= 50) {
                tone.add(s);
                silence = 0;
                continue;
            }
            if (!tone.isEmpty()) {
                toneEnd(tone, bytes);
                tones++;
                tone.clear();
            }
            if (++silence == 800 && tones > 0) {
                utterances.add(text(bytes.toByteArray()));
                bytes.reset();
                tones = 0;
            }
        }
        if (!tone.isEmpty()) {
            toneEnd(tone, bytes);
            tones++;
        }
        if (tones > 0) {
            utterances.add(text(bytes.toByteArray()));
        }
        return utterances;
    }

    private static void toneEnd(List<Integer> tone, ByteArrayOutputStream bytes) {
        double mean = tone.stream().mapToInt(Integer::intValue).average().orElse(0);
        for (int s : tone) {
            if (Math.abs(s - mean) > 25) {
                return;
            }
        }
        int b = (int) Math.round(mean / 100) - 1;
        if (b >= 0 && b <= 255) {
            bytes.write(b);
        }
    }

    private static String text(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; ) {
            int c = bytes[i] & 0xff;
            int len = c < 0x80 ? 1 : c >= 0xC0 && c < 0xE0 ? 2 : c >= 0xE0 && c < 0xF0 ? 3 : 0;
            boolean ok = len > 0 && i + len <= bytes.length && !(len == 1 && (c < 0x20 || c == 0x7F));
            for (int k = 1; ok && k < len; k++) {
                ok = (bytes[i + k] & 0xC0) == 0x80;
            }
            if (ok) {
                out.write(bytes, i, len);
                i += len;
            } else {
                i++;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
