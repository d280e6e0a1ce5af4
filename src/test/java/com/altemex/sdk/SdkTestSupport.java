/*
 * Builds test inputs and engines: PCM audio from spoken text, silence and tones, written to temp
 * files padded to whole record buffers, and recognizers reset to a fixed option set. Options and
 * parameters live in process-wide state, so asrEngine always runs defaults() right after
 * construction and one test's settings don't reach the next. Events collects callbacks into two
 * parallel lists under its lock. await polls a condition while idling the Robolectric main looper,
 * so callbacks posted to the main thread get delivered.
 */
package com.altemex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.impl.IAsrResultListener;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.impl.ITtsEventListener;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Voice;

/**
 * What the tests share: audio in the stand-in voice, engines built as an app builds them, and a
 * listener that records callbacks. Settings are process-wide, so each test starts from defaults().
 */
public final class SdkTestSupport {
    public static final String APP_KEY = "test-app-key";
    /** 24 bytes: a key for both DES and DESede. */
    public static final String APP_SECRET = "0123456789abcdefghijklmn";
    /**
     * The device id defaults() installs; HttpJobsTest derives the expected device token from it.
     */
    public static final String UDID = "test-udid";

    private SdkTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The settings the tests rely on, back at their defaults; no upload, no waiting out intervals. */
    private static void defaults(AltemexAsrEngine engine) {
        SdkConfig.setDeviceUdid(UDID);
        AsrOnlineParams.setDeviceToken("");
        // The wake-word list is cleared in place, as the option table below has no row for it.
        AsrOfflineParams.getMainWakeUpWords().clear();
        // Each row pairs an option with its value; the boxed type must match the option's, since a
        // value of another type is ignored (see AsrOptionTest): 5.0f, not 5.0.
        Object[][] options = {
                {AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.MIX},
                {AsrOption.ASR_OPTION_ASR_MODE, AltemexAsrMode.ONLINE},
                {AsrOption.ASR_OPTION_LOCAL_VAD_ENABLE, false},
                {AsrOption.ASR_OPTION_VAD_IGNORE_TIME, 0},
                {AsrOption.ASR_OPTION_VAD_FRONT_TIME, 5.0f},
                {AsrOption.ASR_OPTION_VAD_BACK_TIME, 0.4f},
                {AsrOption.ASR_OPTION_CALLBACK_VOLUME, false},
                {AsrOption.ASR_OPTION_SAVE_RECORD, false},
                {AsrOption.ASR_OPTION_UPLOAD_WAKE_WORD, false},
                {AsrOption.ASR_OPTION_ONLINE_CHECK_WAKE_WORD, false},
                {AsrOption.ASR_OPTION_USE_VPR_IDENTIFY, false},
                {AsrOption.ASR_OPTION_DEVICE_ACTIVE, false},
                {AsrOption.ASR_OPTION_WAKE_UP_SCORE, 80f},
                {AsrOption.ASR_OPTION_WAKE_UP_SCORE_HIGH, 80f},
                {AsrOption.ASR_OPTION_WAKE_UP_SCORE_LOW, 60f},
                {AsrOption.ASR_OPTION_CMD_WAKE_UP_SCORE, 80f},
                {AsrOption.ASR_OPTION_WAKE_UP_INTERVAL, 0},
                {AsrOption.ASR_OPTION_SERVER_VAD_ENABLE, true},
                {AsrOption.ASR_OPTION_TEMP_RESULT_ENABLE, true},
                {AsrOption.ASR_OPTION_RESULT_WITH_TYPE, true},
                {AsrOption.ASR_OPTION_NLU_ENABLE, true},
        };
        for (Object[] option : options) {
            engine.setOption((AsrOption) option[0], option[1]);
        }
    }

    public static AltemexAsrEngine asrEngine(IAudioSource audioSource) {
        AltemexAsrEngine engine = new AltemexAsrEngine(context(), APP_KEY, APP_SECRET, audioSource, false);
        defaults(engine);
        return engine;
    }

    /** An engine reading the audio from a file, reporting to events. */
    public static AltemexAsrEngine fileEngine(Events events, byte[]... audio) throws IOException {
        AltemexAsrEngine engine = asrEngine(new FileAudioSource(pcmFile(audio), 1));
        engine.setListener(events);
        return engine;
    }

    /** The stand-in voice at speed 50, voice 1. */
    public static byte[] speak(String text) {
        return Voice.speak(text, 320, 1);
    }

    /**
     * 32 bytes per millisecond, the same rate the microphone in AudioSourceTest is paced at:
     * silence(200) is 6400 zero bytes.
     */
    public static byte[] silence(int ms) {
        return new byte[ms * 32];
    }

    /** A tone whose samples stray from their mean: heard as a tone, but carrying no byte. */
    public static byte[] unclearTone() {
        // 336 two-byte samples, 672 bytes: 320 tone samples, then 16 zero samples.
        byte[] tone = new byte[(320 + 16) * 2];
        for (int i = 0; i < 320; i++) {
            // Samples run +1000, -1000, +2000, -2000 and repeat, so their mean is 0 while they
            // stray by up to 2000 from it.
            int sample = (i % 2 == 0 ? 1 : -1) * (i % 4 < 2 ? 1000 : 2000);
            // Little-endian: -1000 is 0xFC18, stored as 0x18 then 0xFC.
            tone[2 * i] = (byte) sample;
            tone[2 * i + 1] = (byte) (sample >> 8);
        }
        return tone;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * A PCM file of the parts, padded with silence to whole record buffers (1600 bytes): the
     * recognizers take whole buffers only.
     */
    public static String pcmFile(byte[]... parts) throws IOException {
        File file = File.createTempFile("audio", ".pcm");
        // Temp files go when the JVM exits, not when the test ends.
        file.deleteOnExit();
        byte[] audio = concat(parts);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
            // Pads to the next multiple of 1600: 3300 bytes get 1500 zeros, making 4800; a length
            // already a multiple, 0 included, gets none, thanks to the outer % 1600.
            out.write(new byte[(1600 - audio.length % 1600) % 1600]);
        }
        return file.getPath();
    }

    /** Waits up to timeoutMs for the condition, running main-looper callbacks meanwhile. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs what is queued on the main looper, so callbacks posted there reach the listener
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /** Records recognition and synthesis callbacks in order. */
    public static class Events implements IAsrResultListener, ITtsEventListener {
        /**
         * codes and texts grow together, so index i in both describes one callback; onEvent and
         * onError store a null text.
         */
        private final List<Integer> codes = new ArrayList<>();
        private final List<String> texts = new ArrayList<>();

        @Override
        public void onEvent(int event) {
            add(event, null);
        }

        @Override
        public void onResult(int type, String result) {
            add(type, result);
        }

        @Override
        public void onError(int error) {
            add(error, null);
        }

        private synchronized void add(int code, String text) {
            codes.add(code);
            texts.add(text);
        }

        public synchronized List<Integer> codes() {
            // A copy, so callers can iterate while callbacks keep adding.
            return new ArrayList<>(codes);
        }

        /**
         * Texts of every callback whose code equals type, oldest first.
         */
        public synchronized List<String> results(int type) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i) == type) {
                    list.add(texts.get(i));
                }
            }
            return list;
        }

        public boolean await(int code, long timeoutMs) throws InterruptedException {
            // True once code has been recorded at any time since this listener was created, not
            // only after the call.
            return SdkTestSupport.await(() -> codes().contains(code), timeoutMs);
        }
    }
}
