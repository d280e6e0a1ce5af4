/*
 * Tests the voiceprint engine: enrollment and its refusals, listing and deletion that reach the
 * files on disk, identification and verification of enrolled speakers, and naming the speaker in
 * an ASR wake-up result. Each test starts from an empty vprdata folder and a freshly initialized
 * engine, and releases that engine afterwards. Audio comes from Voice.speak in numbered voices, so
 * voices 1 and 2 give different speakers.
 */
package cn.altemex.vpr;

import static com.altemex.sdk.SdkTestSupport.silence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.altemex.vpr.lib.VPRResult;

import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.SdkTestSupport.Events;
import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrEvent;
import com.altemex.sdk.asr.AsrOption;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import standin.Voice;

@RunWith(RobolectricTestRunner.class)
public class VprTest {
    private AltemexVprEngine vpr;

    /** Text in one of the stand-in voices. */
    private static byte[] say(int voice, String text) {
        return Voice.speak(text, 320, voice);
    }

    @Before
    public void init() {
        // listFiles returns null when the folder does not exist yet, hence the empty array.
        // Clearing the folder keeps one test's enrollments out of the next.
        File[] kept = new File(SdkTestSupport.context().getFilesDir(), "vprdata").listFiles();
        for (File file : kept == null ? new File[0] : kept) {
            file.delete();
        }
        vpr = new AltemexVprEngine(SdkTestSupport.context());
        assertTrue(vpr.init());
    }

    @After
    public void release() {
        vpr.release();
    }

    /**
     * Every clip must be accepted. Only the stopRegister result is returned, since that is where
     * an enrollment can still fail.
     */
    private boolean enroll(String name, byte[]... audio) {
        assertTrue(vpr.startRegister(name));
        for (byte[] data : audio) {
            assertTrue(vpr.register(data));
        }
        return vpr.stopRegister();
    }

    private static Set<String> names(AltemexVprEngine engine) {
        return engine.getVprRegisterList().stream().map(VprRegister::getName).collect(Collectors.toSet());
    }

    @Test
    public void voiceprintsAreRegisteredListedDeletedAndKeptOnDisk() {
        assertTrue(enroll("alice", say(1, "你好"), say(1, "今天")));
        // A name that is already enrolled cannot start a new registration.
        assertFalse(vpr.startRegister("alice"));
        assertTrue(vpr.startRegister("bob"));
        vpr.register(say(2, "你好"));
        // Cancelling drops the pending clip, so bob does not exist afterwards.
        vpr.cancelRegister();
        assertFalse(vpr.isExistName("bob"));
        // Silence alone gives no voiceprint, so stopping that registration fails.
        assertFalse(enroll("carol", silence(200)));
        assertTrue(enroll("bob", say(2, "你好")));
        assertEquals(2, vpr.getVprRegisterCount());
        assertTrue(vpr.isExistName("bob"));

        // A fresh engine that was never initialized still lists both names, so the enrollments
        // were saved to disk.
        AltemexVprEngine again = new AltemexVprEngine(SdkTestSupport.context());
        assertEquals(new HashSet<>(Arrays.asList("alice", "bob")), names(again));
        vpr.deleteVprRegister("alice");
        assertEquals(new HashSet<>(Arrays.asList("bob")), names(vpr));
        // Deletion is checked both in the live engine and through another fresh instance reading
        // from disk.
        assertEquals(new HashSet<>(Arrays.asList("bob")), names(new AltemexVprEngine(SdkTestSupport.context())));
        assertTrue(vpr.startRegister("dave"));
        // Release ends the registration dave left open; neither register nor startRegister works
        // afterwards.
        vpr.release();
        assertFalse(vpr.register(say(1, "你好")));
        assertFalse(vpr.startRegister("dave"));
    }

    @Test
    public void identifyFindsTheSecondOfTwoSpeakersAndCheckVerifiesOne() {
        // With no one enrolled there is no result at all, rather than -1.
        assertNull(vpr.identifyUser(say(1, "你好")));
        assertTrue(enroll("alice", say(1, "你好")));
        assertTrue(enroll("bob", say(2, "你好")));
        // The list order is not assumed, so bob's index is looked up; identification_result is an
        // index into that list.
        int bob = vpr.getVprRegisterList().get(0).getName().equals("bob") ? 0 : 1;

        // A different sentence in bob's voice is still identified, so the match is by speaker and
        // not by text.
        VPRResult identified = vpr.identifyUser(say(2, "别的话"));
        assertEquals(bob, identified.getIdentification_result());
        assertTrue(identified.getScore() >= 80);
        // A voice that was never enrolled gives -1 rather than null.
        assertEquals(-1, vpr.identifyUser(say(3, "你好")).getIdentification_result());
        assertNull(vpr.identifyUser(new byte[0]));
        // audio the engine refuses ends the instance: nothing more can be fed to it
        assertNull(vpr.identifyUser(new byte[1]));
        assertFalse(vpr.register(say(1, "你好")));

        // checkUser still answers after the refusal above: 1 when the voice matches the named
        // user, 0 when it does not.
        assertEquals(1, vpr.checkUser(say(1, "再见"), "alice").getVerification_result());
        assertEquals(0, vpr.checkUser(say(2, "再见"), "alice").getVerification_result());
        // An unknown name or empty audio gives null instead of a verdict.
        assertNull(vpr.checkUser(say(1, "再见"), "nobody"));
        assertNull(vpr.checkUser(new byte[0], "alice"));
        assertFalse(vpr.register(say(1, "你好")));
    }

    @Test
    public void wakeUpNamesTheSpeaker() throws Exception {
        assertTrue(enroll("alice", say(1, "你好")));
        assertTrue(enroll("bob", say(2, "你好")));
        Events events = new Events();
        // The file holds bob's wake word between stretches of silence, so the wake-up fires on his
        // voice.
        AltemexAsrEngine engine = SdkTestSupport.fileEngine(events, silence(100), say(2, "你好魔方"), silence(300));
        engine.setAltemexVprEngine(vpr);
        // With this option, the wake-up result carries the identified speaker, read below as
        // vprName and vprScore.
        engine.setOption(AsrOption.ASR_OPTION_USE_VPR_IDENTIFY, true);
        try {
            assertTrue(engine.init());
            assertTrue(engine.setWakeUpWord(new HashSet<>(Arrays.asList("你好魔方")),
                    new HashSet<>(Arrays.asList("你好魔方"))));
            assertTrue(engine.startWakeUp());
            assertTrue(events.await(AsrEvent.ASR_EVENT_WAKEUP_RESULT, 5000));
            // The first wake-up result is JSON text.
            JSONObject result = new JSONObject(events.results(AsrEvent.ASR_EVENT_WAKEUP_RESULT).get(0));
            assertEquals("bob", result.getString("vprName"));
            assertTrue(result.getDouble("vprScore") >= 80);
        } finally {
            engine.release();
            engine.setAltemexVprEngine(null);
        }
    }
}
