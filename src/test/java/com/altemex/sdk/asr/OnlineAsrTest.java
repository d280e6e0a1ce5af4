/*
 * Exercises online recognition through the shared event recorder of EngineSession. Audio comes in
 * from PCM files, and results come back as JSON strings under the ASR result event. The tests
 * check each result's type, text and last flag, the results' order against the record events, and
 * the dialogue history. Each test builds its engine, calls init and then start, and stops or
 * cancels only after the file-over event, so that all audio has been read.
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineAsrTest extends EngineSession {

    /** type:text:last of each 3202 result. */
    private List<String> results() throws Exception {
        // Flattens each result into type:text:last so a whole session compares as one list. A
        // result with no type gives an empty first field, as in ": :true".
        List<String> results = new ArrayList<>();
        for (String result : events.results(AsrEvent.ASR_EVENT_ASR_RESULT)) {
            JSONObject json = new JSONObject(result);
            results.add(json.optString("type") + ":" + json.getString("asr_recongize") + ":" + json.getBoolean("last"));
        }
        return results;
    }

    @Test
    public void stopDeliversPartialThenFinalResultsTheLastMarked() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(100), speak("你好"), silence(20));
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        assertTrue(engine.stopAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_STOP, 5000));
        // Partial (variable) results grow as speech is heard, then a formal result follows. stop
        // adds a final formal result marked last.
        assertEquals(Arrays.asList("variable:你:false", "variable:你好:false", "formal:你好:false",
                "formal:你好:true"), results());
        // The last result of the session carries the nlu tag, since this test does not turn NLU
        // off.
        List<String> nlu = events.results(AsrEvent.ASR_EVENT_ASR_RESULT);
        assertEquals("nlu", new JSONObject(nlu.get(nlu.size() - 1)).getString("retTag"));
        List<Integer> codes = events.codes();
        assertTrue(codes.indexOf(AsrEvent.ASR_EVENT_RECORD_START) < codes.indexOf(AsrEvent.ASR_EVENT_ASR_RESULT));
        // With no server VAD end, the utterance ends only through stop.
        assertFalse(codes.contains(AsrEvent.ASR_EVENT_SERVER_VAD_STOP));
    }

    @Test
    public void serverVadEndsTheUtteranceAndStopFindsNothingLeft() throws Exception {
        engine = SdkTestSupport.fileEngine(events, speak("今天"), silence(200), speak("晴"), silence(200));
        // Turning off temporary results and NLU leaves only formal results to compare.
        engine.setOption(AsrOption.ASR_OPTION_TEMP_RESULT_ENABLE, false);
        engine.setOption(AsrOption.ASR_OPTION_NLU_ENABLE, false);
        assertTrue(engine.init());
        assertTrue(engine.startAsr(false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        // The server ends the utterance once, within 2 s of the file being over.
        assertTrue(events.await(AsrEvent.ASR_EVENT_SERVER_VAD_STOP, 2000));
        engine.stopAsr(false);
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_STOP, 5000));
        // After the server has ended the utterance, stop finds nothing left. It yields a last
        // result with an empty type and a blank text, which carries an error string.
        assertEquals(Arrays.asList("formal:今天:false", "formal:今天晴:false", ": :true"), results());
        assertTrue(events.results(AsrEvent.ASR_EVENT_ASR_RESULT).get(2).contains("cn.gardario.error"));
        assertEquals(1, events.codes().stream().filter(c -> c == AsrEvent.ASR_EVENT_SERVER_VAD_STOP).count());
    }

    @Test
    public void oneShotAfterWakeUpHearsTheCachedAudioFirst() throws Exception {
        // a source that takes its time to switch to recognition: no chunk read meanwhile is lost
        String pcm = SdkTestSupport.pcmFile(silence(100), speak("你好魔方"), silence(100),
                speak("打开空调调到二十六度"), silence(200));
        // The override delays the switch out of wake-up by 100 ms. Chunks read during that delay
        // must be cached and heard by the recognition that follows.
        engine = SdkTestSupport.asrEngine(new FileAudioSource(pcm, 1) {
            @Override
            public void set4MicWakeUpStatus(boolean wakeup) {
                try {
                    Thread.sleep(wakeup ? 0 : 100);
                } catch (InterruptedException ignored) {
                }
            }
        });
        engine.setListener(events);
        engine.setOption(AsrOption.ASR_OPTION_NLU_ENABLE, false);
        assertTrue(engine.init());
        engine.setWakeUpWord(new HashSet<>(Arrays.asList("你好魔方")), null);
        assertTrue(engine.startWakeUp());
        assertTrue(events.await(AsrEvent.ASR_EVENT_WAKEUP_RESULT, 5000));
        // Letting 300 ms pass after the wake-up means the command audio has been read before
        // recognition starts, so it can only be heard if it was cached.
        Thread.sleep(300);
        assertTrue(engine.startAsr(true));
        assertTrue(SdkTestSupport.await(() -> events.results(AsrEvent.ASR_EVENT_ASR_RESULT).stream()
                .anyMatch(r -> r.contains("formal")), 5000));
        assertTrue(results().contains("formal:打开空调调到二十六度:false"));
    }

    @Test
    public void exitMultiRoundDialogueStartsANewDialogueOnce() throws Exception {
        engine = SdkTestSupport.asrEngine(null);
        engine.setListener(events);
        assertTrue(engine.init());
        List<String> histories = new ArrayList<>();
        // Runs four rounds, with exitMultiRoundDialogue called before the third. Each history
        // holds the previous round's text. It is empty for the first round and for the first round
        // after the exit, which gives "", 甲, "", 丙.
        for (String text : new String[]{"甲", "乙", "丙", "丁"}) {
            if (text.equals("丙")) {
                engine.exitMultiRoundDialogue();
            }
            // Counting the results before each round lets only this round's echo results be read.
            int before = events.results(AsrEvent.ASR_EVENT_ASR_RESULT).size();
            engine.setAudioSource(new FileAudioSource(SdkTestSupport.pcmFile(speak(text), silence(100)), 1));
            assertTrue(engine.startAsr(false));
            assertTrue(SdkTestSupport.await(() -> events.results(AsrEvent.ASR_EVENT_ASR_RESULT).stream()
                    .skip(before).anyMatch(r -> r.contains("\"echo\"")), 5000));
            for (String result : events.results(AsrEvent.ASR_EVENT_ASR_RESULT).subList(before,
                    events.results(AsrEvent.ASR_EVENT_ASR_RESULT).size())) {
                if (result.contains("\"echo\"")) {
                    histories.add(new JSONObject(result).getString("history"));
                }
            }
            // stopAsr(true) ends the round before its audio source is replaced.
            engine.stopAsr(true);
        }
        assertEquals(Arrays.asList("", "甲", "", "丙"), histories);
    }
}
