/*
 * Exercises the recognizer's option table through setOption and getOption on an engine with no
 * audio source. One test sets a value for every option, reads each back, and checks that the table
 * plus the options handled elsewhere cover the whole AsrOption enum, so a new option fails the
 * test until listed; old values are put back since options are process-wide. Others check that the
 * device token reads back DES-encrypted with the app secret, and that a value of the wrong type or
 * a rejected address leaves the option unchanged.
 */
package com.altemex.sdk.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altemex.sdk.SdkTestSupport;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AsrOptionTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh engine already reset by
     * defaults().
     */
    private final AltemexAsrEngine engine = SdkTestSupport.asrEngine(null);

    @Test
    public void everyOptionReadsBackWhatWasSet() {
        // Where defaults() sets an option, the value here differs from it, so a set that did
        // nothing would be caught; each keeps the option's exact boxed type.
        Object[][] values = {
                {AsrOption.ASR_OPTION_PRINT_LOG, false}, {AsrOption.ASR_OPTION_PRINT_DEBUG_LOG, true},
                {AsrOption.ASR_OPTION_ARPT_KWS_LOG, true}, {AsrOption.ASR_OPTION_TR_ADDRESS, "tr.test:8081"},
                {AsrOption.ASR_OPTION_SERVER_VAD_ENABLE, false}, {AsrOption.ASR_OPTION_VAD_BACK_TIME, 0.6f},
                {AsrOption.ASR_OPTION_DEVICE_UDID, "udid-2"}, {AsrOption.ASR_OPTION_VAD_FRONT_TIME, 3.0f},
                {AsrOption.ASR_OPTION_OPEN_AUDIOURL, true}, {AsrOption.ASR_OPTION_OPEN_FULL_DUPLEX, true},
                {AsrOption.ASR_OPTION_NLU_SCENARIO, "home"}, {AsrOption.ASR_OPTION_ASR_DOMAIN, "music"},
                {AsrOption.ASR_OPTION_WAKE_UP_MODEL_ID, 55}, {AsrOption.ASR_OPTION_ASR_MODEL_ID, 56},
                {AsrOption.ASR_OPTION_WAKE_UP_SCORE, 70f}, {AsrOption.ASR_OPTION_CMD_WAKE_UP_SCORE, 75f},
                {AsrOption.ASR_OPTION_MAIN_WAKE_UP_WORDS, Arrays.asList("甲", "乙")},
                {AsrOption.ASR_OPTION_WAKE_UP_SCORE_LOW, 50f}, {AsrOption.ASR_OPTION_WAKE_UP_SCORE_HIGH, 90f},
                {AsrOption.ASR_OPTION_WAKE_UP_INTERVAL, 5}, {AsrOption.ASR_OPTION_WAKE_UP_SLEEP_INTERVAL, 100},
                {AsrOption.ASR_OPTION_RECORD_BUFFER_LENGTH, 3200}, {AsrOption.ASR_OPTION_WAKEUP_BUFFER_LENGTH, 3200},
                {AsrOption.ASR_OPTION_ASR_BUFFER_LENGTH, 3200}, {AsrOption.ASR_OPTION_NLU_VER, "4.0"},
                {AsrOption.ASR_OPTION_TEMP_RESULT_ENABLE, false}, {AsrOption.ASR_OPTION_OPUS_COMPRESS_RATIO, 6},
                {AsrOption.ASR_OPTION_FILTER_NAME, "music"}, {AsrOption.ASR_OPTION_FILTER_URL, "http://filter"},
                {AsrOption.ASR_OPTION_ADDITIONAL_SERVICE, "service"}, {AsrOption.ASR_OPTION_GPS, "1,2"},
                {AsrOption.ASR_OPTION_CITY, "city"}, {AsrOption.ASR_OPTION_SAVE_RECORD, true},
                {AsrOption.ASR_OPTION_NLU_ENABLE, false}, {AsrOption.ASR_OPTION_LANGUAGE, "en"},
                {AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.OFFLINE},
                {AsrOption.ASR_OPTION_ASR_MODE, AltemexAsrMode.MIX}, {AsrOption.ASR_OPTION_RESULT_WITH_TYPE, false},
                {AsrOption.ASR_OPTION_LOCAL_VAD_ENABLE, true}, {AsrOption.ASR_OPTION_VAD_IGNORE_TIME, 500},
                {AsrOption.ASR_OPTION_VAD_VOICE_RESTRAIN, 300}, {AsrOption.ASR_OPTION_VAD_VOICE_RESTRAIN_VALUE, 0.3f},
                {AsrOption.ASR_OPTION_DEVICE_ACTIVE, true}, {AsrOption.ASR_OPTION_CALLBACK_VOLUME, true},
                {AsrOption.ASR_OPTION_MAX_VOLUME, 90}, {AsrOption.ASR_OPTION_AEC_MIC_CHANNEL, 1},
                {AsrOption.ASR_OPTION_USE_OFFLINE_COMPILE, false}, {AsrOption.ASR_OPTION_USE_PUNCTUATED, true},
                {AsrOption.ASR_OPTION_USE_PUNCTUATED_TYPE, "full"}, {AsrOption.ASR_OPTION_BEST_RESULT_RETURN, true},
                {AsrOption.ASR_OPTION_FALSE_ALARM, 2}, {AsrOption.ASR_OPTION_CONFIDENCE_MEASURE, true},
                {AsrOption.ASR_OPTION_CONFIDENCE_THRESHOLD, 0.5f}, {AsrOption.ASR_OPTION_RETURN_ORIGIN_RESULT, true},
                {AsrOption.ASR_OPTION_SELF_NLU_PARAMS, "a=b"}, {AsrOption.ASR_OPTION_SELF_ENGINE_PARAMS, "c=d"},
                {AsrOption.ASR_OPTION_RET_TIME_POINT, true}, {AsrOption.ASR_OPTION_DEVICE_CAN_ROTATE, true},
                {AsrOption.ASR_OPTION_VOICE_FIELD, "far"}, {AsrOption.ASR_OPTION_DOMAINS_PENALTY, 3},
                {AsrOption.ASR_OPTION_ONE_SHOT_VERSION, 2}, {AsrOption.ASR_OPTION_USE_VPR_IDENTIFY, true},
                {AsrOption.ASR_OPTION_UPLOAD_WAKE_WORD, true}, {AsrOption.ASR_OPTION_ONLINE_CHECK_WAKE_WORD, true},
                {AsrOption.ASR_OPTION_ONLINE_WAKE_WORD_SCORE, 85f}, {AsrOption.ASR_OPTION_BUNCH_FRAME, 10},
                {AsrOption.ASR_OPTION_OFFLINE_LANGUAGE, 802}, {AsrOption.ASR_OPTION_OFFLINE_FRONT_AND_BACK_VOICE, true},
                {AsrOption.ASR_OPTION_NLU_WAKE_UP_WORD, "你好"},
        };
        // Options the table leaves out: the DOA result, which is read-only, the device token,
        // which reads back encoded and has its own test, and the two wake-up buffers.
        EnumSet<AsrOption> covered = EnumSet.of(AsrOption.ASR_OPTION_DOA_RESULT, AsrOption.ASR_OPTION_DEVICE_TOKEN,
                AsrOption.ASR_OPTION_WAKE_UP_BUFFER, AsrOption.ASR_OPTION_WAKE_UP_BUFFER_LONG);
        List<Object> before = new ArrayList<>();
        try {
            for (Object[] value : values) {
                Object old = engine.getOption((AsrOption) value[0]);
                // A List is snapshotted into a new list, so the restored value keeps the old words
                // even if the engine's list is changed in place, as defaults() does with clear().
                before.add(old instanceof List ? new ArrayList<>((List<?>) old) : old);
                engine.setOption((AsrOption) value[0], value[1]);
                covered.add((AsrOption) value[0]);
            }
            // Every set happens before any read, so a set that disturbs another option shows up as
            // a mismatch.
            for (Object[] value : values) {
                assertEquals(value[0].toString(), value[1], engine.getOption((AsrOption) value[0]));
            }
            // Fails when AsrOption gains a constant that is neither in the table nor in the
            // starting set.
            assertEquals(EnumSet.allOf(AsrOption.class), covered);
        } finally {
            // before grows one entry per row, so after a failure midway only the options already
            // read are restored, in table order.
            for (int i = 0; i < before.size(); i++) {
                engine.setOption((AsrOption) values[i][0], before.get(i));
            }
        }
        // read-only while nothing records
        assertNull(engine.getOption(AsrOption.ASR_OPTION_DOA_RESULT));
    }

    @Test
    public void deviceTokenComesOutDesEncodedWithTheAppSecret() throws Exception {
        // With the token empty, as defaults() set it, the option reads back as an empty string.
        assertEquals("", engine.getOption(AsrOption.ASR_OPTION_DEVICE_TOKEN));
        engine.setOption(AsrOption.ASR_OPTION_DEVICE_TOKEN, "token-1");
        try {
            String encoded = (String) engine.getOption(AsrOption.ASR_OPTION_DEVICE_TOKEN);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec takes the first 8 bytes of the 24-byte secret as the DES key.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                    new DESKeySpec(SdkTestSupport.APP_SECRET.getBytes(StandardCharsets.UTF_8))));
            // The option holds Base64 text of the ciphertext; decoding and decrypting must give
            // back the plain token.
            assertEquals("token-1", new String(cipher.doFinal(Base64.getDecoder().decode(encoded)),
                    StandardCharsets.UTF_8));
        } finally {
            // The empty token is put back so later tests in the process start without one.
            engine.setOption(AsrOption.ASR_OPTION_DEVICE_TOKEN, "");
        }
    }

    @Test
    public void valueOfTheWrongTypeLeavesTheOptionAsItWas() {
        engine.setOption(AsrOption.ASR_OPTION_VAD_BACK_TIME, 0.4f);
        // 0.5 is a Double literal while the option holds a Float, so this set must be ignored.
        engine.setOption(AsrOption.ASR_OPTION_VAD_BACK_TIME, 0.5);
        assertEquals(0.4f, engine.getOption(AsrOption.ASR_OPTION_VAD_BACK_TIME));
        Object address = engine.getOption(AsrOption.ASR_OPTION_TR_ADDRESS);
        // An address with no port part is refused too; the earlier value stays.
        engine.setOption(AsrOption.ASR_OPTION_TR_ADDRESS, "host-only");
        assertEquals(address, engine.getOption(AsrOption.ASR_OPTION_TR_ADDRESS));
    }
}
