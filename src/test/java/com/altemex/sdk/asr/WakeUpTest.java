/*
 * Tests wake-up word detection. Each test plays PCM through a file engine, sets all wake words and
 * the main ones, and starts wake-up. Once the file is over, it reads each wake-up result as
 * word@score. doubtful pads a word with four unclear tones so it is heard at score 75 instead of
 * 100, which lets tests set it against the normal and high thresholds.
 */
package com.altemex.sdk.asr;

import static com.altemex.sdk.SdkTestSupport.concat;
import static com.altemex.sdk.SdkTestSupport.silence;
import static com.altemex.sdk.SdkTestSupport.speak;
import static com.altemex.sdk.SdkTestSupport.unclearTone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.EngineSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTest extends EngineSession {

    private static HashSet<String> words(String... words) {
        return new HashSet<>(Arrays.asList(words));
    }

    /** Four tones that carry no byte, then the word: heard with score 75. */
    private static byte[] doubtful(String word) {
        return concat(unclearTone(), unclearTone(), unclearTone(), unclearTone(), speak(word));
    }

    /** The words of the wake-up results once the audio is over. */
    private List<String> wakeUps(HashSet<String> all, HashSet<String> main) throws Exception {
        assertTrue(engine.init());
        assertTrue(engine.setWakeUpWord(all, main));
        assertTrue(engine.startWakeUp());
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 10000));
        Thread.sleep(100);
        List<String> words = new ArrayList<>();
        for (String result : events.results(AsrEvent.ASR_EVENT_WAKEUP_RESULT)) {
            JSONObject json = new JSONObject(result);
            words.add(json.getString("wakeUpResult") + "@" + json.getInt("score"));
        }
        return words;
    }

    @Test
    public void wakesUpOnceForEachSpokenWakeWord() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(100), speak("打开空调"), silence(100),
                speak("小爱同学"), silence(100), speak("你好魔方"), silence(300));
        List<String> wakeUps = wakeUps(words("小爱同学", "你好魔方"), words("小爱同学"));
        // 打开空调 is not a wake word, so only the two set words wake, once each, in the order spoken.
        assertEquals(Arrays.asList("小爱同学@100", "你好魔方@100"), wakeUps);
        assertEquals(words("小爱同学", "你好魔方"), engine.getWakeUpWord());
        // The main words read back as a list through the option, not as the set passed in.
        assertEquals(Arrays.asList("小爱同学"), engine.getOption(AsrOption.ASR_OPTION_MAIN_WAKE_UP_WORDS));
        assertTrue(events.codes().indexOf(AsrEvent.ASR_EVENT_ENTER_WAKE_UP)
                < events.codes().indexOf(AsrEvent.ASR_EVENT_WAKEUP_RESULT));
    }

    @Test
    public void silenceAndAWordNotSetWakeNothing() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(300), speak("小爱"), silence(300));
        assertEquals(Arrays.asList(), wakeUps(words("小爱同学"), null));
        // An empty word set is refused with false.
        assertEquals(false, engine.setWakeUpWord(new HashSet<>(), null));
    }

    @Test
    public void mainAndCommandWordsMeetTheirThresholds() throws Exception {
        engine = SdkTestSupport.fileEngine(events, doubtful("打开空调"), silence(100), doubtful("你好魔方"),
                silence(100), speak("关闭空调"), silence(300));
        // Main words need 70 and other words 90. So 你好魔方 at 75 passes, 打开空调 at 75 fails, and 关闭空调
        // at 100 passes.
        engine.setOption(AsrOption.ASR_OPTION_WAKE_UP_SCORE, 70f);
        engine.setOption(AsrOption.ASR_OPTION_WAKE_UP_SCORE_HIGH, 90f);
        List<String> wakeUps = wakeUps(words("你好魔方", "打开空调", "关闭空调"), words("你好魔方"));
        assertEquals(Arrays.asList("你好魔方@75", "关闭空调@100"), wakeUps);
    }

    @Test
    public void aDoubtfulMainWordWakesUpWhenRepeatedWithinTheInterval() throws Exception {
        engine = SdkTestSupport.fileEngine(events, doubtful("芝麻开门"), silence(100), doubtful("芝麻开门"), silence(300));
        // Two doubtful hearings of the main word within an interval of 8 give a single wake-up, at
        // score 75.
        engine.setOption(AsrOption.ASR_OPTION_WAKE_UP_INTERVAL, 8);
        List<String> wakeUps = wakeUps(words("芝麻开门"), words("芝麻开门"));
        assertEquals(Arrays.asList("芝麻开门@75"), wakeUps);
    }

    @Test
    public void aWakeWordOfTwoEnglishWordsWakesUp() throws Exception {
        engine = SdkTestSupport.fileEngine(events, speak("hello robot"), silence(300));
        // The space between the two words is dropped in the reported word.
        assertEquals(Arrays.asList("hellorobot@100"), wakeUps(words("hello robot"), null));
    }

    @Test
    public void speechRightAfterAWakeWordLeavesTheNextWakeWordHeard() throws Exception {
        // A command said right after the wake word does not stop the next wake word from being
        // heard.
        engine = SdkTestSupport.fileEngine(events, speak("你好魔方打开空调"), silence(100), speak("你好魔方"), silence(300));
        List<String> wakeUps = wakeUps(words("你好魔方"), words("你好魔方"));
        assertEquals(Arrays.asList("你好魔方@100", "你好魔方@100"), wakeUps);
    }
}
