/*
 * Runs wake-up on the same spoken word through each kind of audio source: the Android recorder fed
 * by a Robolectric shadow, echo cancellation over a stereo file, the four-mic board reading a file
 * named by a system property, and the Kar board given through a context. startWakeUp builds and
 * starts the engine identically each time, so only the source varies. Inputs come from WORD by
 * scaling samples, adding a reference signal or interleaving channels. Other tests cover channel
 * selection, a busy recorder and a recorder that fails to open.
 */
package com.altemex.sdk.asr;

import static com.altemex.sdk.SdkTestSupport.concat;
import static com.altemex.sdk.SdkTestSupport.silence;
import static com.altemex.sdk.SdkTestSupport.speak;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.EngineSession;
import com.altemex.sdk.asr.audiosource.AecAudioSource;
import com.altemex.sdk.asr.audiosource.AndroidRecordAudioSource;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.audiosource.JniAudioSource;
import com.altemex.sdk.asr.audiosource.KarFourMicAudioSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.HashSet;

import standin.KarBoard;

/** Wake-up through each audio source. */
@RunWith(RobolectricTestRunner.class)
public class AudioSourceTest extends EngineSession {
    /**
     * 200 ms of silence, the word, then 300 ms of silence.
     */
    private static final byte[] WORD = concat(silence(200), speak("你好魔方"), silence(300));

    @After
    public void clearMicrophone() {
        // setSource is static, so the source is cleared before the next test.
        ShadowAudioRecord.clearSource();
    }

    private void startWakeUp(IAudioSource source) {
        // init, then the wake-up word set, then startWakeUp; each must succeed before the next
        // runs.
        engine = SdkTestSupport.asrEngine(source);
        engine.setListener(events);
        assertTrue(engine.init());
        assertTrue(engine.setWakeUpWord(new HashSet<>(Arrays.asList("你好魔方")), null));
        assertTrue(engine.startWakeUp());
    }

    /** Interleaved frames of two mono signals. */
    private static byte[] stereo(byte[] left, byte[] right) {
        // Twice the mono length padded to a multiple of 3200 (* and % bind left to right): 8 bytes
        // of left give 16 bytes of frames plus 3184 zeros.
        byte[] frames = new byte[left.length * 2 + (3200 - left.length * 2 % 3200) % 3200];
        // Left sample i goes to offset 2i with the right sample at the same index right after it;
        // right must be at least as long as left.
        for (int i = 0; i + 1 < left.length; i += 2) {
            frames[2 * i] = left[i];
            frames[2 * i + 1] = left[i + 1];
            frames[2 * i + 2] = right[i];
            frames[2 * i + 3] = right[i + 1];
        }
        return frames;
    }

    /** The microphone plays the audio, then silence, at the pace of a recorder. */
    private static void microphone(byte[] audio) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int position;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                try {
                    // size / 32 ms, 50 ms for 1600 bytes, so audio arrives about as fast as a
                    // recorder delivers it.
                    Thread.sleep(size / 32);
                } catch (InterruptedException ignored) {
                }
                Arrays.fill(data, offset, offset + size, (byte) 0);
                // Unread audio bytes, clamped to 0 once position reaches the end; the rest of the
                // buffer stays zero from the fill.
                int length = Math.max(0, Math.min(size, audio.length - position));
                System.arraycopy(audio, position, data, offset, length);
                position += length;
                // Always the full size, so the recorder never sees the input end and keeps reading
                // silence.
                return size;
            }
        });
    }

    @Test
    public void androidMicrophone() throws Exception {
        microphone(WORD);
        startWakeUp(new AndroidRecordAudioSource(AudioFormat.CHANNEL_IN_MONO));
        assertTrue(events.await(AsrEvent.ASR_EVENT_WAKEUP_RESULT, 5000));
    }

    @Test
    public void echoCancellationTakesTheReferenceOffTheMicrophone() throws Exception {
        byte[] echo = new byte[WORD.length];
        byte[] microphone = new byte[WORD.length];
        // The reference is a square wave, two samples at +3000 then two at -3000; the microphone
        // carries word plus reference, the echo channel the reference alone.
        for (int i = 0; i < WORD.length; i += 2) {
            int reference = i % 8 < 4 ? 3000 : -3000;
            // Rebuilds the signed 16-bit sample: low byte masked to 0..255, high byte
            // sign-extended.
            int sample = (short) ((WORD[i] & 0xff) | (WORD[i + 1] << 8)) + reference;
            echo[i] = (byte) reference;
            echo[i + 1] = (byte) (reference >> 8);
            microphone[i] = (byte) sample;
            microphone[i + 1] = (byte) (sample >> 8);
        }
        startWakeUp(new AecAudioSource(new FileAudioSource(SdkTestSupport.pcmFile(stereo(microphone, echo)), 2)));
        assertTrue(events.await(AsrEvent.ASR_EVENT_WAKEUP_RESULT, 5000));
    }

    @Test
    public void fourMicBoardWakesUpOnTheChosenChannelAndGivesItsDirection() throws Exception {
        byte[] half = new byte[WORD.length];
        for (int i = 0; i < WORD.length; i += 2) {
            // Channel 0 carries the word at half level, channel 1 at full level, which
            // setUseAudioChannel(1) selects.
            int sample = (short) ((WORD[i] & 0xff) | (WORD[i + 1] << 8)) / 2;
            half[i] = (byte) sample;
            half[i + 1] = (byte) (sample >> 8);
        }
        System.setProperty("uni4mic.source", SdkTestSupport.pcmFile(stereo(half, WORD)));
        JniAudioSource board = new JniAudioSource(false);
        board.setUseAudioChannel(1);
        startWakeUp(board);
        assertTrue(events.await(AsrEvent.ASR_EVENT_WAKEUP_RESULT, 5000));
        int doa = (Integer) engine.getOption(AsrOption.ASR_OPTION_DOA_RESULT);
        assertTrue("doa " + doa, Math.abs(doa - 144) <= 1);
        System.clearProperty("uni4mic.source");
    }

    @Test
    public void karBoardIsToldTheWakeUpAndGivesItsDirection() throws Exception {
        KarBoard board = new KarBoard(SdkTestSupport.context());
        board.doa = 120;
        microphone(WORD);
        startWakeUp(new KarFourMicAudioSource(board.context(SdkTestSupport.context())));
        // The board learns the wake-up state through its parameters: "0" once wake-up runs, "1"
        // once recognition starts.
        assertEquals("0", board.parameters.get("set4MicWakeUpStatus"));
        assertTrue(events.await(AsrEvent.ASR_EVENT_WAKEUP_RESULT, 5000));
        assertEquals(120, engine.getOption(AsrOption.ASR_OPTION_DOA_RESULT));
        assertNotNull(board.parameters.get("set4MicUtteranceTimeLen"));
        assertNotNull(board.parameters.get("set4MicDelayTime"));
        assertTrue(engine.startAsr(false));
        assertEquals("1", board.parameters.get("set4MicWakeUpStatus"));
    }

    /** The board's frames: left samples 1, right samples 2. */
    @Test
    public void fourMicBoardHandsOnTheChosenChannelOrWholeFrames() throws Exception {
        byte[] left = {1, 0, 1, 0, 1, 0, 1, 0};
        byte[] right = {2, 0, 2, 0, 2, 0, 2, 0};
        System.setProperty("uni4mic.source", SdkTestSupport.pcmFile(stereo(left, right)));
        byte[] buffer = new byte[4];
        JniAudioSource stereo = new JniAudioSource(false);
        // Channel 0 by default: frames 1,0,2,0,1,0,2,0 yield the left samples 1,0,1,0.
        assertEquals(4, stereo.readData(buffer, 4));
        assertArrayEquals(new byte[]{1, 0, 1, 0}, buffer);
        stereo.setUseAudioChannel(1);
        assertEquals(4, stereo.readData(buffer, 4));
        assertArrayEquals(new byte[]{2, 0, 2, 0}, buffer);
        JniAudioSource single = new JniAudioSource(true);
        assertEquals(4, single.readData(buffer, 4));
        // Constructed with true, the source hands on the interleaved frames unchanged.
        assertArrayEquals(new byte[]{1, 0, 2, 0}, buffer);
        System.clearProperty("uni4mic.source");
    }

    @Test
    public void whileAnotherRecorderRunsTheBoardsHandOnNoAudio() throws Exception {
        JniAudioSource board = new JniAudioSource(true);
        JniAudioSource other = new JniAudioSource(true);
        board.openAudioIn();
        other.openAudioIn();
        // With a second recorder open, the first board's read returns -9 instead of audio.
        assertEquals(-9, board.readData(new byte[1600], 1600));
        other.closeAudioIn();
        board.closeAudioIn();

        KarBoard kar = new KarBoard(SdkTestSupport.context());
        kar.recorders = 2;
        microphone(WORD);
        startWakeUp(new KarFourMicAudioSource(kar.context(SdkTestSupport.context())));
        // Waits the word's length in ms (bytes / 32) plus 300 ms, long enough for any wake-up to
        // have been reported.
        Thread.sleep(WORD.length / 32 + 300);
        assertFalse(events.codes().contains(AsrEvent.ASR_EVENT_WAKEUP_RESULT));
        assertFalse(events.codes().contains(AsrError.ASR_ERROR_RECORD));
    }

    @Test
    public void aRecorderThatFailsToOpenStartsNeitherWakeUpNorRecognition() {
        // CHANNEL_INVALID makes the recorder fail to open; init still succeeds, but neither start
        // may.
        engine = SdkTestSupport.asrEngine(new AndroidRecordAudioSource(AudioFormat.CHANNEL_INVALID));
        assertTrue(engine.init());
        assertFalse(engine.startWakeUp());
        assertFalse(engine.startAsr(false));
    }
}
