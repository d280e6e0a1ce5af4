/*
 * Exercises the recognizer's HTTP work against StubServer: device activation during init and the
 * token it yields, the online check of a doubtful main wake-up word, upload of wake-up audio, and
 * audio-link requests with their errors and cancellation. Every test starts the server with the
 * test key and secret and points the wake-up check and activation URLs at it; tests restarting it
 * with other credentials to provoke refusals are undone by serverKeysBack. wakeUps drives one
 * wake-up session over file audio with a single option on and returns the wake-up results.
 */
package com.altemex.sdk.asr;

import static com.altemex.sdk.SdkTestSupport.concat;
import static com.altemex.sdk.SdkTestSupport.silence;
import static com.altemex.sdk.SdkTestSupport.speak;
import static com.altemex.sdk.SdkTestSupport.unclearTone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.gardario.asr.JniUscClient;

import com.altemex.audio.AudioHttpParam;
import com.altemex.audio.AudioHttpUtils;
import com.altemex.audio.AudioResult;
import com.altemex.device.DesUtils;
import com.altemex.http.ResponseCallBack;
import com.altemex.sdk.EngineSession;
import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.asr.audiosource.JniAudioSource;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StubServer;
import standin.Voice;

/** Device activation, online check and upload of wake-up audio, audio links, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest extends EngineSession {

    @Before
    public void startServer() throws Exception {
        StubServer.start(SdkTestSupport.APP_KEY, SdkTestSupport.APP_SECRET);
        // Uploads left from earlier tests are dropped, so each test sees only its own.
        StubServer.UPLOADS.clear();
        AsrOfflineParams.setOnlineCheckWakeUpUrl("http://127.0.0.1/wakeup/m/v1/wakeup");
        AsrParams.setDeviceUrl("http://dc.asr-service.example/rest/v2/device/activate");
    }

    @After
    public void serverKeysBack() throws Exception {
        // Some tests start the server under another key or secret; this restores the right ones.
        StubServer.start(SdkTestSupport.APP_KEY, SdkTestSupport.APP_SECRET);
    }

    private static Object field(Object object, String name) throws Exception {
        // Looks only at fields declared on the object's own class, by name, so renaming them
        // breaks these tests.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void onlineInitActivatesTheDeviceAndTheTokenReachesTheOnlineEngine() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(100));
        engine.setOption(AsrOption.ASR_OPTION_DEVICE_ACTIVE, true);
        assertTrue(engine.init());
        // The token the server hands out for this app key and the UDID installed by defaults().
        String token = StubServer.token(SdkTestSupport.APP_KEY, SdkTestSupport.UDID);
        assertTrue(SdkTestSupport.await(() -> token.equals(AsrOnlineParams.getDeviceToken()), 5000));
        // getOption gives the token encoded with DesUtils, not as held in AsrOnlineParams.
        assertEquals(DesUtils.encode(token), engine.getOption(AsrOption.ASR_OPTION_DEVICE_TOKEN));

        assertTrue(engine.startAsr(false));
        Object online = field(engine, "altemexOnlineEngine");
        JniUscClient client = (JniUscClient) field(online, "juc");
        long handle = (Long) field(online, "onlineHandle");
        // The test treats "0" from option 207 as not yet set, then expects JSON carrying the token
        // under deviceToken.
        assertTrue(SdkTestSupport.await(() -> !"0".equals(client.getOptionValue(handle, 207)), 2000));
        assertEquals(token, new JSONObject(client.getOptionValue(handle, 207)).getString("deviceToken"));
    }

    @Test
    public void onlineInitOnTheFourMicBoardSendsTheBoardVersionAsMemo() throws Exception {
        engine = SdkTestSupport.asrEngine(new JniAudioSource(true));
        engine.setOption(AsrOption.ASR_OPTION_DEVICE_ACTIVE, true);
        assertTrue(engine.init());
        assertTrue(SdkTestSupport.await(() -> "ssp:uni4mic-hal-standin-1.0".equals(StubServer.memo), 5000));
    }

    @Test
    public void withoutTheOptionNoActivationIsAsked() throws Exception {
        engine = SdkTestSupport.fileEngine(events, silence(100));
        assertTrue(engine.init());
        // Half a second for an activation that must not happen.
        Thread.sleep(500);
        assertEquals("", engine.getOption(AsrOption.ASR_OPTION_DEVICE_TOKEN));
    }

    /** Score 75: between the low and the middle threshold of a main word. */
    private static byte[] doubtful(String word) {
        // Four unclear tones, 4 × 672 = 2688 bytes, come before the word.
        return concat(unclearTone(), unclearTone(), unclearTone(), unclearTone(), speak(word));
    }

    /** The wake-up results of the audio, with the option on. */
    private List<String> wakeUps(AsrOption option, byte[]... audio) throws Exception {
        engine = SdkTestSupport.fileEngine(events, audio);
        // Set after fileEngine applied defaults(), so this is the only option changed from them.
        engine.setOption(option, true);
        assertTrue(engine.init());
        assertTrue(engine.setWakeUpWord(new HashSet<>(Arrays.asList("你好魔方")), new HashSet<>(Arrays.asList("你好魔方"))));
        assertTrue(engine.startWakeUp());
        // The extra 200 ms after the file ends lets late callbacks, such as an online check's
        // answer, land.
        assertTrue(events.await(AsrEvent.ASR_EVENT_RECORD_FILE_OVER, 5000));
        Thread.sleep(200);
        return events.results(AsrEvent.ASR_EVENT_WAKEUP_RESULT);
    }

    @Test
    public void aDoubtfulMainWordIsConfirmedOnline() throws Exception {
        List<String> wakeUps = wakeUps(AsrOption.ASR_OPTION_ONLINE_CHECK_WAKE_WORD,
                silence(600), doubtful("你好魔方"), silence(600));
        assertEquals(1, wakeUps.size());
        // The server's confirmation comes as netScore; score keeps the local value.
        assertEquals(100, new JSONObject(wakeUps.get(0)).getInt("netScore"));
        assertEquals(75, new JSONObject(wakeUps.get(0)).getInt("score"));
    }

    @Test
    public void aRefusedCheckConfirmsNothing() throws Exception {
        // The server now expects another app key, so the check is refused and the doubtful word
        // gives no wake-up.
        StubServer.start("another-app", SdkTestSupport.APP_SECRET);
        assertEquals(0, wakeUps(AsrOption.ASR_OPTION_ONLINE_CHECK_WAKE_WORD,
                silence(300), doubtful("你好魔方"), silence(300)).size());
    }

    @Test
    public void anUnreachableCheckLeavesTheLocalDecision() throws Exception {
        // The check URL now names a port the test expects to be unreachable; the doubtful word
        // yields nothing, and only the clear word after it is delivered, scored 100.
        AsrOfflineParams.setOnlineCheckWakeUpUrl("http://127.0.0.1:9/wakeup/m/v1/wakeup");
        List<String> wakeUps = wakeUps(AsrOption.ASR_OPTION_ONLINE_CHECK_WAKE_WORD,
                silence(300), doubtful("你好魔方"), silence(300), speak("你好魔方"), silence(300));
        assertEquals(1, wakeUps.size());
        assertEquals(100, new JSONObject(wakeUps.get(0)).getInt("score"));
    }

    @Test
    public void wakeUpAudioIsUploadedWithAValidSignature() throws Exception {
        assertEquals(1, wakeUps(AsrOption.ASR_OPTION_UPLOAD_WAKE_WORD, silence(600), speak("你好魔方"), silence(600)).size());
        // Upload runs apart from the wake-up result, so the test waits for the server to store it
        // under the word.
        assertTrue(SdkTestSupport.await(() -> StubServer.UPLOADS.containsKey("你好魔方"), 5000));
        assertEquals(Arrays.asList("你好魔方"), Voice.hear(StubServer.UPLOADS.get("你好魔方")));
    }

    @Test
    public void aRefusedUploadLeavesTheWakeUpDelivered() throws Exception {
        // Wrong secret: the upload is refused, yet the wake-up is delivered and nothing is stored.
        StubServer.start(SdkTestSupport.APP_KEY, "another secret of 24 bytes");
        assertEquals(1, wakeUps(AsrOption.ASR_OPTION_UPLOAD_WAKE_WORD, silence(300), speak("你好魔方"), silence(300)).size());
        Thread.sleep(500);
        assertFalse(StubServer.UPLOADS.containsKey("你好魔方"));
    }

    /**
     * Holds the link, or "error:" plus the error info, under each request's name; concurrent, as
     * callbacks may write it off the test thread.
     */
    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    private void requestLink(String name, String id) {
        AudioHttpUtils.getAudioHttpUrl(new AudioHttpParam("music", "source", id, 1), false,
                new ResponseCallBack<AudioResult>() {
                    @Override
                    public void onResponse(AudioResult result) {
                        answers.put(name, result.getLink());
                    }

                    @Override
                    public void onError(String errorInfo) {
                        answers.put(name, "error:" + errorInfo);
                    }
                });
    }

    @Test
    public void audioLinkOfTheRequestedId() throws Exception {
        // The engine is dropped; the call is kept for its side effects, among them defaults()
        // setting the process-wide UDID and token.
        SdkTestSupport.asrEngine(null);
        requestLink("link", "id-42");
        assertTrue(SdkTestSupport.await(() -> answers.containsKey("link"), 10000));
        assertEquals("https://audio-link.example/audio/music/id-42", answers.get("link"));
    }

    @Test
    public void aWrongSignatureOrACancelledLinkRequestReachesOnError() throws Exception {
        SdkTestSupport.asrEngine(null);
        StubServer.start(SdkTestSupport.APP_KEY, "another secret of 24 bytes");
        requestLink("refused", "id-1");
        assertTrue(SdkTestSupport.await(() -> answers.containsKey("refused"), 10000));
        assertTrue(String.valueOf(answers.get("refused")).startsWith("error:http 403"));

        // Eight requests, then all cancelled; each must still reach one callback, making 9 answers
        // with the refused one.
        for (int i = 0; i < 8; i++) {
            requestLink("cancelled" + i, "id-" + i);
        }
        AudioHttpUtils.cancelAll();
        assertTrue(SdkTestSupport.await(() -> answers.size() == 9, 10000));
        // Some requests may finish before cancelAll, so only 3 of the 8 need to report Canceled.
        assertTrue(answers.values().stream().filter(a -> String.valueOf(a).contains("Canceled")).count() >= 3);
    }
}
