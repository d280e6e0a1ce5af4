/*
 * Checks that each engine comes up: the recognizer in mix mode reaching idle with local voice
 * detection on, the recognizer in online-only init mode refusing wake-up yet starting recognition,
 * and the synthesis and voiceprint engines. Recognizers are built through SdkTestSupport so the
 * process-wide options start from defaults, and are released in finally so a failed assertion
 * leaves nothing running.
 */
package com.altemex.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.altemex.vpr.AltemexVprEngine;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrEvent;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.audiosource.FileAudioSource;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.tts.AltemexTtsEngine;
import com.altemex.sdk.tts.TtsOption;
import com.altemex.sdk.tts.param.AltemexTtsInitMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every engine initialises on the shipped assets and the native stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EngineInitTest {

    @Test
    public void recognizerInitialisesInMixModeWithLocalVad() throws Exception {
        // pcmFile with no parts writes an empty file, so only initialisation is under test here.
        AltemexAsrEngine engine = SdkTestSupport.asrEngine(new FileAudioSource(SdkTestSupport.pcmFile(), 1));
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        // Listener and options go in before init(), so the idle event cannot be missed.
        engine.setListener(events);
        engine.setOption(AsrOption.ASR_OPTION_LOCAL_VAD_ENABLE, true);
        try {
            assertTrue(engine.init());
            // await idles the main looper while polling, so an event posted there is delivered
            // within the 2000 ms.
            assertTrue(events.await(AsrEvent.ASR_EVENT_ENTER_IDLE, 2000));
        } finally {
            engine.release();
        }
    }

    @Test
    public void onlineInitModeRefusesWakeUp() throws Exception {
        AltemexAsrEngine engine = SdkTestSupport.asrEngine(new FileAudioSource(SdkTestSupport.pcmFile(), 1));
        engine.setOption(AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.ONLINE);
        try {
            // Wake-up is refused both before init and after it, so the refusal comes from the init
            // mode, not from an uninitialised engine.
            assertFalse(engine.startWakeUp());
            assertTrue(engine.init());
            assertFalse(engine.startWakeUp());
            assertTrue(engine.startAsr(false));
        } finally {
            engine.release();
            // Init mode is process-wide; MIX is put back even when an assertion failed.
            engine.setOption(AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.MIX);
        }
    }

    @Test
    public void synthesisAndVoiceprintsInitialise() {
        AltemexTtsEngine tts = new AltemexTtsEngine(SdkTestSupport.context(), SdkTestSupport.APP_KEY,
                SdkTestSupport.APP_SECRET, null, false);
        tts.setTtsOption(TtsOption.TTS_INIT_MODE, AltemexTtsInitMode.MIX);
        assertTrue(tts.init());
        tts.release();

        AltemexVprEngine vpr = new AltemexVprEngine(SdkTestSupport.context());
        assertTrue(vpr.init());
        vpr.release();
    }
}
