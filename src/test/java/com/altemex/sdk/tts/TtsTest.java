/*
 * Tests text-to-speech playback with an audio output that records every byte written, keeping each
 * opening's bytes apart. Each test builds the engine with fixed options before init: speed 100, no
 * front or back silence, 16 kHz, buffer 3200. It then plays text, waits for the play-end event,
 * and checks the event codes, the heard text, the byte count and whether the output was closed.
 * The engine is released after every test.
 */
package com.altemex.sdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.SdkTestSupport.Events;
import com.altemex.sdk.tts.audiotrack.AndroidAudioTrack;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.AltemexTtsInitMode;
import com.altemex.sdk.tts.param.AltemexTtsPlayMode;
import com.altemex.sdk.utils.PcmUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Voice;

@RunWith(RobolectricTestRunner.class)
public class TtsTest {
    private final Events events = new Events();
    /**
     * JUnit builds a new instance for every test, so the openings and the open state start empty
     * each time.
     */
    private final Track track = new Track();
    private AltemexTtsEngine engine;

    /**
     * An audio output that keeps what is written, each opening apart, at the pace of a 16 kHz
     * player when asked.
     */
    private static class Track implements IAudioTrack {
        /**
         * Guarded by its own lock, because the engine writes from its own thread while the test
         * reads.
         */
        final List<ByteArrayOutputStream> openings = new ArrayList<>();
        /**
         * The value openAudioOut returns; set it to -1 to make opening fail.
         */
        volatile int openResult = 0;
        /**
         * When set, each write takes about as long as its bytes would take to play.
         */
        volatile boolean paced;
        volatile boolean open;

        @Override
        public int openAudioOut() {
            synchronized (openings) {
                openings.add(new ByteArrayOutputStream());
            }
            // open becomes true only when opening succeeded; closeAudioOut clears it.
            open = openResult == 0;
            return openResult;
        }

        @Override
        public int writeData(byte[] data, int size) {
            synchronized (openings) {
                // Writes go to the latest opening, so openAudioOut must come before any write.
                openings.get(openings.size() - 1).write(data, 0, size);
            }
            if (paced) {
                try {
                    // size / 32 ms matches 16000 two-byte samples a second, so 3200 bytes sleep
                    // 100 ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException ignored) {
                }
            }
            return size;
        }

        @Override
        public void closeAudioOut() {
            open = false;
        }

        @Override
        public int getSimpleRate() {
            return 16000;
        }

        /** What was written since the last opening. */
        byte[] bytes() {
            synchronized (openings) {
                // Empty before any opening, so a playback that never opened reads as zero bytes.
                return openings.isEmpty() ? new byte[0] : openings.get(openings.size() - 1).toByteArray();
            }
        }
    }

    @After
    public void release() {
        if (engine != null) {
            engine.release();
        }
    }

    private void engine(AltemexTtsInitMode initMode, AltemexTtsPlayMode playMode, IAudioTrack audioTrack) {
        engine = new AltemexTtsEngine(SdkTestSupport.context(), SdkTestSupport.APP_KEY, SdkTestSupport.APP_SECRET,
                audioTrack, false);
        // The options are applied in table order, and all of them before init.
        Object[][] options = {
                {TtsOption.TTS_INIT_MODE, initMode}, {TtsOption.TTS_PLAY_MODE, playMode},
                {TtsOption.TTS_OPTION_SPEED, 100}, {TtsOption.TTS_OPTION_FRONT_SIL, 0},
                {TtsOption.TTS_OPTION_BACK_SIL, 0}, {TtsOption.TTS_SAMPLE_RATE, 16000},
                {TtsOption.TTS_OPTION_BUFFER_SIZE, 3200}, {TtsOption.TTS_OPTION_VOICE_NAME, "a"},
                {TtsOption.TTS_OPTION_SAVE_TTS, false}, {TtsOption.TTS_OPTION_BACK_MODEL_PATH, null},
        };
        for (Object[] option : options) {
            engine.setTtsOption((TtsOption) option[0], option[1]);
        }
        engine.setListener(events);
        assertTrue(engine.init());
    }

    /** The number of samples each sign lasts at the start of the audio: the voice. */
    private static int voice(byte[] pcm) {
        // Looks at the odd byte of each two-byte sample, which is the high byte in little-endian
        // order, and counts samples until the first negative one.
        int half = 0;
        while (pcm[2 * half + 1] >= 0) {
            half++;
        }
        return half;
    }

    private void play(String text) throws InterruptedException {
        engine.playTts(text);
        assertTrue(events.await(TtsEvent.TTS_EVENT_PLAY_END, 5000));
    }

    @Test
    public void offlinePlaybackSpeaksTheTextBetweenStartAndEnd() throws Exception {
        engine(AltemexTtsInitMode.MIX, AltemexTtsPlayMode.OFFLINE, track);
        play("你好");
        assertEquals(Arrays.asList(TtsEvent.TTS_EVENT_PLAY_START, TtsEvent.TTS_EVENT_PLAY_END), events.codes());
        assertEquals(Collections.singletonList("你好"), Voice.hear(track.bytes()));
        // speed 100: 160 samples a byte, and no silence around
        assertEquals(6 * (160 + 16) * 2, track.bytes().length);
        assertFalse(track.open);
    }

    @Test
    public void onlinePlaybackTakesSpeedVoiceNameAndSilences() throws Exception {
        engine(AltemexTtsInitMode.ONLINE, AltemexTtsPlayMode.ONLINE, track);
        engine.setTtsOption(TtsOption.TTS_OPTION_VOICE_NAME, "b");
        engine.setTtsOption(TtsOption.TTS_OPTION_BACK_SIL, 100);
        play("早上好");
        assertEquals(Arrays.asList(TtsEvent.TTS_EVENT_PLAY_START, TtsEvent.TTS_EVENT_PLAY_END), events.codes());
        byte[] pcm = track.bytes();
        assertEquals(Collections.singletonList("早上好"), Voice.hear(pcm));
        // 早上好 is 9 UTF-8 bytes, so 9 × 176 × 2 = 3168 bytes, plus 100 ms of back silence: 1600
        // samples, or 3200 bytes.
        assertEquals(9 * (160 + 16) * 2 + 1600 * 2, pcm.length);
        // Voice name b gives 1 + 98 % 8 = 3 samples for each sign.
        assertEquals(1 + 'b' % 8, voice(pcm));
    }

    @Test
    public void nothingPlaysWithoutTextOrTheEngineOfThePlayMode() throws Exception {
        engine(AltemexTtsInitMode.ONLINE, AltemexTtsPlayMode.OFFLINE, track);
        // Online init with offline play mode has no engine to play with, and empty text plays
        // nothing. So no event arrives, and switchTtsModel returns -1.
        engine.playTts("你好");
        engine.setTtsOption(TtsOption.TTS_PLAY_MODE, AltemexTtsPlayMode.ONLINE);
        engine.playTts("");
        Thread.sleep(300);
        assertEquals(Collections.emptyList(), events.codes());
        assertEquals(-1, engine.switchTtsModel("any"));
    }

    @Test
    public void anAudioOutputThatFailsToOpenGivesAnError() throws Exception {
        track.openResult = -1;
        engine(AltemexTtsInitMode.OFFLINE, AltemexTtsPlayMode.OFFLINE, track);
        engine.playTts("你好");
        // Playback ends with the audio track error before any byte is written.
        assertTrue(events.await(TtsError.TTS_ERROR_AUDIO_TRACK, 2000));
        assertEquals(0, track.bytes().length);
    }

    @Test
    public void cancelStopsAtOnceAndANewTextReplacesThePlayingOne() throws Exception {
        track.paced = true;
        engine(AltemexTtsInitMode.OFFLINE, AltemexTtsPlayMode.OFFLINE, track);
        // At paced speed, sixty characters play long enough that the next calls land mid-playback.
        String longText = String.join("", Collections.nCopies(10, "今天天气很好"));
        int full = Voice.speak(longText, 160, 1).length;
        engine.playTts(longText);
        Thread.sleep(300);
        // A new text replaces the playing one: the last opening holds only 再见, and the first
        // opening stops short of the whole text.
        engine.playTts("再见");
        assertTrue(events.await(TtsEvent.TTS_EVENT_PLAY_END, 5000));
        assertEquals(Collections.singletonList("再见"), Voice.hear(track.bytes()));
        assertTrue(track.openings.get(0).size() < full);

        engine.playTts(longText);
        Thread.sleep(300);
        engine.cancelTts();
        // After cancel the byte count must not grow and the output must be closed. The cancelled
        // text adds no play-end, so the only one is from 再见.
        int cancelled = track.bytes().length;
        Thread.sleep(300);
        assertEquals(cancelled, track.bytes().length);
        assertTrue(cancelled < full);
        assertFalse(track.open);
        assertEquals(1, events.codes().stream().filter(c -> c == TtsEvent.TTS_EVENT_PLAY_END).count());
    }

    @Test
    public void aCancelRightAfterPlayClosesTheOutput() throws Exception {
        AtomicInteger opened = new AtomicInteger();
        IAudioTrack counting = new IAudioTrack() {
            public int openAudioOut() {
                opened.incrementAndGet();
                return 0;
            }

            public int writeData(byte[] data, int size) {
                return size;
            }

            public void closeAudioOut() {
                opened.decrementAndGet();
            }

            public int getSimpleRate() {
                return 16000;
            }
        };
        // Runs twenty play-and-cancel pairs in each mode. Every opening must be matched by a close
        // within 2 s, so the counter returns to 0.
        for (AltemexTtsPlayMode mode : new AltemexTtsPlayMode[]{AltemexTtsPlayMode.OFFLINE, AltemexTtsPlayMode.ONLINE}) {
            engine(AltemexTtsInitMode.MIX, mode, counting);
            for (int i = 0; i < 20; i++) {
                engine.playTts("你好");
                engine.cancelTts();
            }
            assertTrue(SdkTestSupport.await(() -> opened.get() == 0, 2000));
            engine.release();
        }
    }

    @Test
    public void switchTtsModelChangesTheOfflineVoice() throws Exception {
        engine(AltemexTtsInitMode.OFFLINE, AltemexTtsPlayMode.OFFLINE, track);
        File model = File.createTempFile("voice", ".dat");
        // The model file holds 3, and the next offline playback must have voice 3.
        Files.write(model.toPath(), "3".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, engine.switchTtsModel(model.getPath()));
        assertEquals(-1, engine.switchTtsModel(model.getPath() + ".missing"));
        play("好");
        assertEquals(3, voice(track.bytes()));
        engine.release();
        // init fails when the back model path is missing, and with no offline engine,
        // switchTtsModel returns -1.
        engine.setTtsOption(TtsOption.TTS_OPTION_BACK_MODEL_PATH, model.getPath() + ".missing");
        assertFalse(engine.init());
        engine.setTtsOption(TtsOption.TTS_OPTION_BACK_MODEL_PATH, null);
        assertEquals(-1, engine.switchTtsModel(model.getPath()));
    }

    @Test
    public void saveTtsWritesTheSynthesizedPcm() throws Exception {
        engine(AltemexTtsInitMode.OFFLINE, AltemexTtsPlayMode.OFFLINE, track);
        engine.setTtsOption(TtsOption.TTS_OPTION_SAVE_TTS, true);
        play("保存");
        engine.setTtsOption(TtsOption.TTS_OPTION_SAVE_TTS, false);
        // The saved file is found by a name that contains :offline: and the text, and its size
        // must equal the bytes played.
        File[] saved = new File(PcmUtils.PCM_PATH).listFiles((dir, name) -> name.contains(":offline:保存:"));
        assertEquals(1, saved.length);
        assertEquals(track.bytes().length, saved[0].length());
        saved[0].delete();
    }

    @Test
    public void androidAudioTrackPlaysToAndroid() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The Robolectric shadow passes every write to AudioTrack to this listener. It is removed
        // in finally so later tests do not receive it.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (audioTrack, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            engine(AltemexTtsInitMode.OFFLINE, AltemexTtsPlayMode.OFFLINE, new AndroidAudioTrack(16000));
            play("播放");
            synchronized (played) {
                assertEquals(Collections.singletonList("播放"), Voice.hear(played.toByteArray()));
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void releaseFreesBothEngines() throws Exception {
        engine(AltemexTtsInitMode.MIX, AltemexTtsPlayMode.OFFLINE, track);
        // After release, play gives no event and switching models returns -1.
        engine.release();
        engine.playTts("你好");
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), events.codes());
        assertEquals(-1, engine.switchTtsModel("any"));
    }
}
