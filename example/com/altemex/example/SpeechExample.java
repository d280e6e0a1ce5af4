/*
 * Synthesizes a wake word and a sentence into a temporary PCM file, then feeds that file to the
 * recognizer so it wakes up and recognizes. The listeners of both engines push their codes into
 * one queue. Between steps the test thread blocks in await, so each call is made only after the
 * callback it depends on has arrived. The file must be fully written and closed before the
 * recognizer opens it, which the try-with-resources around the synthesis ensures.
 */
package com.altemex.example;

import android.content.Context;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrEvent;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.impl.IAsrResultListener;
import com.altemex.sdk.tts.AltemexTtsEngine;
import com.altemex.sdk.tts.TtsEvent;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.impl.ITtsEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK as an app uses it, run on Robolectric with the stand-in engines: speaks a wake word and
 * a sentence with the offline synthesis into a PCM file, then wakes up on the word in that file
 * and recognizes the sentence online, printing each callback as it arrives.
 *
 * <pre>mvn -q test -Dtest=SpeechExample -Dwake.word=你好魔方 -Dsentence=打开空调</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechExample {
    private static final String APP_KEY = "example-app-key";
    private static final String APP_SECRET = "example-app-secret";
    /**
     * Filled from the engines' callback threads and drained by the test thread. ASR result types
     * are queued alongside event codes, so await cannot tell a result type from an event code of
     * the same value.
     */
    private final BlockingQueue<Integer> callbacks = new LinkedBlockingQueue<>();

    /** Waits for a callback with this code; the ones before it are passed over. */
    private void await(int code) throws InterruptedException {
        Integer next;
        do {
            // Each poll waits up to 10 s for the next code, so the limit applies per callback and
            // not to the whole wait; a steady stream of other codes keeps the loop going.
            next = callbacks.poll(10, TimeUnit.SECONDS);
            if (next == null) {
                throw new IllegalStateException("no callback " + code + " within 10 s");
            }
        } while (next != code);
    }

    @Test
    public void run() throws Exception {
        // The defaults apply when the -D properties are absent from the command line.
        String wakeWord = System.getProperty("wake.word", "你好魔方");
        String sentence = System.getProperty("sentence", "打开空调");
        Context context = RuntimeEnvironment.getApplication();
        // The temp file carries the synthesized audio from the first half to the second and is
        // removed when the JVM exits.
        File pcm = File.createTempFile("example", ".pcm");
        pcm.deleteOnExit();

        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // The audio track writes every chunk into the open file instead of playing it, so the
            // synthesis output becomes the recognizer's input.
            AltemexTtsEngine tts = new AltemexTtsEngine(context, APP_KEY, APP_SECRET, new IAudioTrack() {
                @Override
                public int openAudioOut() {
                    return 0;
                }

                @Override
                public int writeData(byte[] data, int size) {
                    try {
                        out.write(data, 0, size);
                        return size;
                    } catch (IOException e) {
                        // writeData cannot throw a checked exception, so a failed write is
                        // rethrown unchecked.
                        throw new UncheckedIOException(e);
                    }
                }

                @Override
                public void closeAudioOut() {
                }

                @Override
                public int getSimpleRate() {
                    // The silence appended after the sentence is sized for this rate: 32000 bytes
                    // are 16000 two-byte samples, one second.
                    return 16000;
                }
            }, false);
            tts.setListener(new ITtsEventListener() {
                @Override
                public void onEvent(int event) {
                    System.out.println("tts event " + event);
                    callbacks.add(event);
                }

                @Override
                public void onError(int error) {
                    System.out.println("tts error " + error);
                }
            });
            if (!tts.init()) {
                throw new IllegalStateException("synthesis did not start");
            }
            for (String text : new String[]{wakeWord, sentence}) {
                tts.playTts(text);
                // Waiting for the play end before the next text keeps the word and the sentence in
                // order in the file.
                await(TtsEvent.TTS_EVENT_PLAY_END);
            }
            tts.release();
            // a second of silence after the sentence
            out.write(new byte[32000]);
        }

        AltemexAsrEngine asr = new AltemexAsrEngine(context, APP_KEY, APP_SECRET,
                new FileAudioSource(pcm.getPath(), 1), false);
        asr.setOption(AsrOption.ASR_OPTION_DEVICE_UDID, "example-device");
        asr.setListener(new IAsrResultListener() {
            @Override
            public void onEvent(int event) {
                System.out.println("asr event " + event);
                callbacks.add(event);
            }

            @Override
            public void onResult(int type, String result) {
                System.out.println("asr result " + type + " " + result);
                callbacks.add(type);
            }

            @Override
            public void onError(int error) {
                System.out.println("asr error " + error);
            }
        });
        // The || chain stops at the first false step, so the wake words are set only after init
        // succeeds, and wake-up starts only after both have succeeded.
        if (!asr.init() || !asr.setWakeUpWord(new HashSet<>(Collections.singleton(wakeWord)), null)
                || !asr.startWakeUp()) {
            throw new IllegalStateException("wake-up did not start");
        }
        await(AsrEvent.ASR_EVENT_WAKEUP_RESULT);
        // Recognition starts only once the wake word in the file has been heard; the sentence
        // follows it in the file.
        asr.startAsr(true);
        // RECORD_FILE_OVER marks the end of the file, after the sentence and the trailing silence
        // have been read.
        await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER);
        // RECORD_STOP confirms the stop before the engine is released.
        asr.stopAsr(true);
        await(AsrEvent.ASR_EVENT_RECORD_STOP);
        asr.release();
    }
}
