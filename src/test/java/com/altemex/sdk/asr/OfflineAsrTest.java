/*
 * Checks offline grammar recognition. Each test builds an engine set to offline init and offline
 * recognition mode, then loads a grammar or JSGF text written to a temporary file. It then plays
 * synthesized PCM through a file audio source and collects the offline results. offlineEngine must
 * run before any grammar is loaded, and recognize must run after, because it reads whatever
 * results the shared event recorder has gathered by the time the file is over.
 */
package com.altemex.sdk.asr;

import static com.altemex.sdk.SdkTestSupport.silence;
import static com.altemex.sdk.SdkTestSupport.speak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.EngineSession;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Offline recognition on grammars, in OFFLINE init and asr mode. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAsrTest extends EngineSession {

    /**
     * Writes the text as UTF-8 to a new temporary file and returns its path, because the load
     * calls take a path and not text.
     */
    private static String file(String text) throws Exception {
        File file = File.createTempFile("grammar", ".txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Results are read only after the file-over event, plus a 100 ms pause so that a result posted
     * just after it is still kept. cancel then ends the session. Each result holds the recognized
     * sentence and, on a second line, its score.
     */
    private List<String> recognize(String tag, byte[]... audio) throws Exception {
        engine.setAudioSource(new FileAudioSource(SdkTestSupport.pcmFile(audio), 1));
        assertTrue(engine.startAsr(tag, false));
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        Thread.sleep(100);
        engine.cancel();
        return events.results(AsrEvent.ASR_EVENT_OFFLINE_RESULT);
    }

    private void offlineEngine() throws Exception {
        engine = SdkTestSupport.asrEngine(null);
        engine.setListener(events);
        engine.setOption(AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.OFFLINE);
        engine.setOption(AsrOption.ASR_OPTION_ASR_MODE, AltemexAsrMode.OFFLINE);
        assertTrue(engine.init());
    }

    @Test
    public void recognizesTheGrammarLoaded() throws Exception {
        offlineEngine();
        // The grammar names the tag home, which recognize uses. 关闭 alone is not a phrase of it, so
        // only the full phrase gives a result.
        assertTrue(engine.loadGrammer(file("grammar home\n打开空调\n关闭空调\n")));
        assertEquals(Collections.singletonList("<s> 关闭空调 </s>\n100"),
                recognize("home", silence(100), speak("关闭"), silence(100), speak("关闭空调"), silence(100)));
    }

    @Test
    public void jsgfSlotsTakeTheInsertedWords() throws Exception {
        offlineEngine();
        assertTrue(engine.loadJsgf(file("#JSGF V1.0 utf-8 cn;\ngrammar call;\n"
                + "public <main> = ( \"<s>\" ( 打给<C_name> | 挂断 ) \"</s>\" );\n")));
        // Only the inserted names fill C_name, so 打给王五 is dropped while 打给李四 matches.
        assertTrue(engine.insertVocab("call", Collections.singletonMap("C_name", Arrays.asList("张三", "李四"))));
        assertEquals(Arrays.asList("<s> 打给李四 </s>\n100", "<s> 挂断 </s>\n100"), recognize("call",
                speak("打给王五"), silence(100), speak("打给李四"), silence(100), speak("挂断"), silence(100)));
    }

    @Test
    public void aJsgfPhraseWithSpacesMatchesAsSpoken() throws Exception {
        offlineEngine();
        assertTrue(engine.loadJsgf(file("#JSGF V1.0 utf-8 cn;\ngrammar light;\n"
                + "public <main> = ( \"<s>\" ( turn on the light | 开灯 ) \"</s>\" );\n")));
        assertEquals(Collections.singletonList("<s> turn on the light </s>\n100"),
                recognize("light", speak("turn on the light"), silence(100)));
    }
}
