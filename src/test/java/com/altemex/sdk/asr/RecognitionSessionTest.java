/*
 * Covers the session life cycle around recognition: local voice activity detection and volume
 * events, what happens when the file runs out, a second start, cancel, release followed by init,
 * and saved recordings. Each test builds an engine from PCM made of silence and spoken text, and
 * sets options before init. It then starts and waits for the file-over event before reading the
 * events the shared recorder kept.
 */
package com.altemex.sdk.asr;

import static com.altemex.sdk.SdkTestSupport.silence;
import static com.altemex.sdk.SdkTestSupport.speak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.EngineSession;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.utils.PcmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/** Local VAD and volume, the end of a file, cancel and release, saved recordings. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionSessionTest extends EngineSession {

    /**
     * Keeps only the codes from VAD speech start to VAD front time-out inclusive, in the order
     * they arrived.
     */
    private List<Integer> vadEvents() {
        return events.codes().stream().filter(c -> c >= AsrEvent.ASR_EVENT_VAD_SPEECH_START
                && c <= AsrEvent.ASR_EVENT_VAD_FRONT_TIME_OUT).collect(Collectors.toList());
    }

    @Test
    public void localVadFindsSpeechStartAndEndAndVolumeIsReported() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(200), speak("你好"), silence(600));
        engine.setOption(AsrOption.ASR_OPTION_LOCAL_VAD_ENABLE, true);
        // A back time of 0.3 s is shorter than the 600 ms of trailing silence, so the end of
        // speech is found before the file ends.
        engine.setOption(AsrOption.ASR_OPTION_VAD_BACK_TIME, 0.3f);
        engine.setOption(AsrOption.ASR_OPTION_CALLBACK_VOLUME, true);
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        assertEquals(Arrays.asList(AsrEvent.ASR_EVENT_VAD_SPEECH_START, AsrEvent.ASR_EVENT_VAD_SPEECH_END), vadEvents());
        List<Integer> volumes = events.results(AsrEvent.ASR_EVENT_SPEECH_VOLUME).stream()
                .map(Integer::valueOf).collect(Collectors.toList());
        // The first volume comes from the leading silence, so it is 0. A value above 50 shows the
        // speech was measured.
        assertEquals(Integer.valueOf(0), volumes.get(0));
        assertTrue(volumes.stream().anyMatch(v -> v > 50));
    }

    @Test
    public void localVadTimesOutWithoutSpeech() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(800));
        engine.setOption(AsrOption.ASR_OPTION_LOCAL_VAD_ENABLE, true);
        // With a front time of 0.3 s and 800 ms of silence, the time-out is the only VAD event.
        engine.setOption(AsrOption.ASR_OPTION_VAD_FRONT_TIME, 0.3f);
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        assertEquals(Arrays.asList(AsrEvent.ASR_EVENT_VAD_FRONT_TIME_OUT), vadEvents());
    }

    @Test
    public void localVadHearsNothingWithinTheIgnoreTime() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(200), speak("你好"), silence(600));
        engine.setOption(AsrOption.ASR_OPTION_LOCAL_VAD_ENABLE, true);
        // An ignore time far beyond the length of the audio keeps VAD silent for the whole file.
        engine.setOption(AsrOption.ASR_OPTION_VAD_IGNORE_TIME, 70000);
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        assertEquals(Collections.emptyList(), vadEvents());
    }

    @Test
    public void aSecondStartReplacesTheFirstSession() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(300), speak("你好"), silence(100));
        engine.setOption(AsrOption.ASR_OPTION_NLU_ENABLE, false);
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        // Starting again while the first session runs replaces it, so the speech yields one formal
        // result, not two.
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        Thread.sleep(200);
        assertEquals(1, events.results(AsrEvent.ASR_EVENT_ASR_RESULT).stream()
                .filter(r -> r.contains("formal")).count());
    }

    @Test
    public void cancelStopsRecognitionAndRecording() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(800), speak("你好"), silence(100));
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        // Cancelling 200 ms in, during the 800 ms of leading silence, must leave no result and no
        // file-over event, even after a 1.5 s wait.
        Thread.sleep(200);
        engine.cancel();
        assertTrue(events.await(AsrEvent.ASR_EVENT_ENTER_IDLE, 2000));
        Thread.sleep(1500);
        assertFalse(events.codes().contains(AsrEvent.ASR_EVENT_ASR_RESULT));
        assertFalse(events.codes().contains(AsrEvent.ASR_EVENT_RECORD_FILE_OVER));
        // After cancel no session is left, so stop returns false.
        assertFalse(engine.stopAsr(false));
    }

    @Test
    public void aFileThatEndedIsClosedWhenRecordingStops() throws Exception {
        AtomicBoolean closed = new AtomicBoolean();
        // The subclass records that closeAudioIn ran and still calls the parent, so the file is
        // closed as usual.
        engine = SdkTestSupport.asrEngine(new FileAudioSource(SdkTestSupport.pcmFile(silence(100)), 1) {
            @Override
            public void closeAudioIn() {
                closed.set(true);
                super.closeAudioIn();
            }
        });
        engine.setListener(events);
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        engine.cancel();
        assertTrue(closed.get());
    }

    @Test
    public void releaseNeedsInitBeforeUse() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(100));
        assertTrue(engine.init());
        engine.release();
        // After release, every call that needs the engine fails until init runs again.
        assertFalse(engine.startAsr(false));
        assertFalse(engine.startWakeUp());
        assertFalse(engine.loadGrammer("missing"));
        assertTrue(engine.init());
        assertTrue(engine.startWakeUp());
    }

    @Test
    public void saveRecordWritesTheRecordedAndRecognizedPcm() throws Exception {
        File record = new File(PcmUtils.PCM_PATH, "record.pcm");
        // Deleting the record file first means its length afterwards comes only from this session.
        record.delete();
        engine = SdkTestSupport.fileEngine(events, speak("你好"), silence(100));
        engine.setOption(AsrOption.ASR_OPTION_SAVE_RECORD, true);
        assertTrue(engine.init());
        // The session file is picked by modification time, with one second of slack for coarse
        // file times.
        long before = System.currentTimeMillis() - 1000;
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        engine.stopAsr(true);
        engine.setOption(AsrOption.ASR_OPTION_SAVE_RECORD, false);
        int audio = speak("你好").length + silence(100).length;
        assertTrue(record.length() >= audio);
        File[] sessions = new File(PcmUtils.PCM_PATH).listFiles((dir, name) -> name.contains("-standin-")
                && new File(dir, name).lastModified() >= before);
        // The recognized PCM may be shorter than what was recorded; up to 1600 bytes less is
        // accepted.
        assertTrue(sessions.length > 0 && sessions[0].length() >= audio - 1600);
    }
}
