/*
 * Maps each AsrOption key to a static setter or getter on the parameter holders (AsrParams,
 * AsrOfflineParams, AsrOnlineParams, AsrOnlineEngineParams, AsrOnlineNluParams), on the logging
 * switches in SdkLogMgr or on the device id in SdkConfig. setOption casts the untyped value to the
 * type that key's setter takes and stores it. getOption reads the same holder back as an Object.
 * Because the values live in static state, every later getOption call sees whatever any caller
 * last set. Both methods catch all exceptions, so a bad key or value only prints a stack trace and
 * never reaches the caller.
 */
package com.altemex.sdk.asr;

import android.text.TextUtils;

import com.altemex.device.DesUtils;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrOnlineEngineParams;
import com.altemex.sdk.asr.param.AsrOnlineNluParams;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.List;

/**
 * Holds no state of its own; it only routes option keys to the static parameter classes.
 */
public class AsrOptionDo {

    /**
     * Private so that the class is used only through its static methods.
     */
    private AsrOptionDo() {

    }

    /**
     * Stores value for key, so the caller must pass the boxed type that the case casts to, because
     * a cast from Object never converts between wrapper types. For example,
     * setOption(ASR_OPTION_VAD_BACK_TIME, 0.5) boxes a Double, the (float) cast throws
     * ClassCastException, and the stored time stays as it was; passing 0.5f works. In the same
     * way, an int option given a Long fails. A null value for a boolean, int or float option fails
     * on unboxing with NullPointerException, and that is also only printed.
     */
    public static void setOption(AsrOption key, Object value) {

        // The switch sits inside the try, so a null key, whose switch throws NullPointerException,
        // is caught here too and leaves every option unchanged.
        try {
            switch (key) {
                case ASR_OPTION_PRINT_LOG:
                    // The three logging switches go to SdkLogMgr rather than to a parameter
                    // holder, so they change logging for every caller of SdkLogMgr, not only for
                    // recognition.
                    SdkLogMgr.setDebug((boolean) value);
                    break;
                case ASR_OPTION_PRINT_DEBUG_LOG:
                    SdkLogMgr.setDebugPro((boolean) value);
                    break;
                case ASR_OPTION_ARPT_KWS_LOG:
                    SdkLogMgr.setDebugKws((boolean) value);
                    break;
                case ASR_OPTION_TR_ADDRESS:
                    String address = (String) value;
                    // split takes a regex, but ':' has no special meaning in one, so this splits
                    // on each colon. Trailing empty pieces are dropped, so "host:" gives a single
                    // piece.
                    String[] addressAndPort = address.split(":");
                    if (addressAndPort.length == 2) {
                        AsrOnlineParams.setTrAddress(addressAndPort[0]);
                        // The host is stored before the port is parsed. For "host:abc", the
                        // NumberFormatException is thrown after the host has already changed, and
                        // the previous port is kept.
                        AsrOnlineParams.setTrPort(Integer.parseInt(addressAndPort[1]));
                    }
                    break;
                case ASR_OPTION_SERVER_VAD_ENABLE:
                    // Server-side voice detection is a separate switch held in
                    // AsrOnlineEngineParams; ASR_OPTION_LOCAL_VAD_ENABLE goes to AsrParams
                    // instead.
                    AsrOnlineEngineParams.setServerVad((boolean) value);
                    break;
                case ASR_OPTION_VAD_BACK_TIME:
                    AsrParams.setVadBackTime((float) value);
                    break;
                case ASR_OPTION_DEVICE_UDID:
                    // The device id is kept in SdkConfig, outside the recognition parameter
                    // classes, so it is shared with anything else that reads SdkConfig.
                    SdkConfig.setDeviceUdid((String) value);
                    break;
                case ASR_OPTION_VAD_FRONT_TIME:
                    AsrParams.setVadFrontTime((float) value);
                    break;
                case ASR_OPTION_OPEN_AUDIOURL:
                    AsrOnlineNluParams.setAudioUrl((boolean) value);
                    break;
                case ASR_OPTION_OPEN_FULL_DUPLEX:
                    AsrOnlineNluParams.setFullDuplex((boolean) value);
                    break;
                case ASR_OPTION_NLU_SCENARIO:
                    AsrOnlineNluParams.setScenario((String) value);
                    break;
                case ASR_OPTION_ASR_DOMAIN:
                    AsrOnlineEngineParams.setModelType((String) value);
                    break;
                case ASR_OPTION_WAKE_UP_MODEL_ID:
                    // Model ids are stored as given; this method checks no range on them, or on
                    // the scores, intervals and buffer sizes below.
                    AsrOfflineParams.setWakeUpModel((int) value);
                    break;
                case ASR_OPTION_ASR_MODEL_ID:
                    AsrOfflineParams.setAsrModel((int) value);
                    break;
                case ASR_OPTION_WAKE_UP_SCORE:
                    AsrOfflineParams.setWakeUpScore((float) value);
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_LOW:
                    AsrOfflineParams.setWakeUpScoreLow((float) value);
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_HIGH:
                    AsrOfflineParams.setWakeUpScoreHigh((float) value);
                    break;
                case ASR_OPTION_WAKE_UP_INTERVAL:
                    AsrOfflineParams.setWakeUpInterval((int) value);
                    break;
                case ASR_OPTION_WAKE_UP_SLEEP_INTERVAL:
                    AsrOfflineParams.setWakeUpSleepTime((int) value);
                    break;
                case ASR_OPTION_RECORD_BUFFER_LENGTH:
                    AsrParams.setRecordBufferSize((int) value);
                    break;
                case ASR_OPTION_WAKEUP_BUFFER_LENGTH:
                    AsrParams.setWakeUpBufferSize((int) value);
                    break;
                case ASR_OPTION_ASR_BUFFER_LENGTH:
                    AsrParams.setAsrBufferSize((int) value);
                    break;
                case ASR_OPTION_NLU_VER:
                    AsrOnlineNluParams.setVer((String) value);
                    break;
                case ASR_OPTION_TEMP_RESULT_ENABLE:
                    // The option name and the setter name differ here; getOption reads this value
                    // back through isVariable.
                    AsrOnlineEngineParams.setVariable((boolean) value);
                    break;
                case ASR_OPTION_OPUS_COMPRESS_RATIO:
                    AsrOnlineEngineParams.setOpusCompressRatio((int) value);
                    break;
                case ASR_OPTION_FILTER_NAME:
                    AsrOnlineNluParams.setFilterName((String) value);
                    break;
                case ASR_OPTION_FILTER_URL:
                    AsrOnlineNluParams.setFilterUrl((String) value);
                    break;
                case ASR_OPTION_ADDITIONAL_SERVICE:
                    AsrOnlineNluParams.setAdditionalService((String) value);
                    break;
                case ASR_OPTION_GPS:
                    AsrOnlineNluParams.setGps((String) value);
                    break;
                case ASR_OPTION_CITY:
                    AsrOnlineNluParams.setCity((String) value);
                    break;
                case ASR_OPTION_SAVE_RECORD:
                    AsrParams.setSaveRecord((boolean) value);
                    break;
                case ASR_OPTION_CMD_WAKE_UP_SCORE:
                    AsrOfflineParams.setCmdWakeUpScore((float) value);
                    break;
                case ASR_OPTION_MAIN_WAKE_UP_WORDS:
                    // The raw List cast checks only that value is a List, not what its elements
                    // are, so elements of any type get through here.
                    AsrOfflineParams.setMainWakeUpWords((List) value);
                    break;
                case ASR_OPTION_NLU_ENABLE:
                    AsrOnlineNluParams.setNluEnable((boolean) value);
                    break;
                case ASR_OPTION_LANGUAGE:
                    AsrOnlineEngineParams.setLang((String) value);
                    break;
                case ASR_OPTION_INIT_MODE:
                    // Only a AltemexAsrInitMode instance passes this cast. null is passed through
                    // to the setter unchanged.
                    AsrParams.setInitMode((AltemexAsrInitMode) value);
                    break;
                case ASR_OPTION_ASR_MODE:
                    AsrParams.setAsrMode((AltemexAsrMode) value);
                    break;
                case ASR_OPTION_RESULT_WITH_TYPE:
                    AsrParams.setAsrResultWithType((boolean) value);
                    break;
                case ASR_OPTION_LOCAL_VAD_ENABLE:
                    AsrParams.setVadEnable((boolean) value);
                    break;
                case ASR_OPTION_DEVICE_ACTIVE:
                    AsrParams.setNeedDeviceActive((boolean) value);
                    break;
                case ASR_OPTION_DEVICE_TOKEN:
                    // Stored exactly as given, whereas getOption for this key returns an encoded
                    // form rather than this string.
                    AsrOnlineParams.setDeviceToken((String) value);
                    break;
                case ASR_OPTION_VAD_IGNORE_TIME:
                    AsrParams.setVadIgnoreTime((int) value);
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN:
                    AsrParams.setVoiceRestrain((int) value);
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN_VALUE:
                    // ASR_OPTION_VAD_VOICE_RESTRAIN takes an Integer and this companion key takes
                    // a Float; passing the boxed type of the other key makes the cast fail.
                    AsrParams.setVoiceRestrainValue((float) value);
                    break;
                case ASR_OPTION_CALLBACK_VOLUME:
                    AsrParams.setCallBackVolume((boolean) value);
                    break;
                case ASR_OPTION_MAX_VOLUME:
                    AsrParams.setMaxVolume((int) value);
                    break;
                case ASR_OPTION_AEC_MIC_CHANNEL:
                    AsrParams.setAecMicChannel((int) value);
                    break;
                case ASR_OPTION_USE_OFFLINE_COMPILE:
                    AsrOfflineParams.setUseOfflineCompile((boolean) value);
                    break;
                case ASR_OPTION_USE_PUNCTUATED:
                    AsrOnlineEngineParams.setPunctuated((boolean) value);
                    break;
                case ASR_OPTION_USE_PUNCTUATED_TYPE:
                    AsrOnlineEngineParams.setPunctuatedType((String) value);
                    break;
                case ASR_OPTION_BEST_RESULT_RETURN:
                    AsrOnlineEngineParams.setBestResultReturn((boolean) value);
                    break;
                case ASR_OPTION_FALSE_ALARM:
                    AsrOnlineEngineParams.setFalseAlarm((int) value);
                    break;
                case ASR_OPTION_CONFIDENCE_MEASURE:
                    AsrOnlineEngineParams.setConfidenceMeasure((boolean) value);
                    break;
                case ASR_OPTION_CONFIDENCE_THRESHOLD:
                    AsrOnlineEngineParams.setConfidenceThreshold((float) value);
                    break;
                case ASR_OPTION_RETURN_ORIGIN_RESULT:
                    AsrParams.setReturnOriginResult((boolean) value);
                    break;
                case ASR_OPTION_SELF_NLU_PARAMS:
                    AsrOnlineNluParams.setNluSelfParams((String) value);
                    break;
                case ASR_OPTION_SELF_ENGINE_PARAMS:
                    AsrOnlineEngineParams.setSelfEngineParams((String) value);
                    break;
                case ASR_OPTION_RET_TIME_POINT:
                    AsrOnlineEngineParams.setRetTimePoint((boolean) value);
                    break;
                case ASR_OPTION_DEVICE_CAN_ROTATE:
                    AsrParams.setDeviceCanRotate((boolean) value);
                    break;
                case ASR_OPTION_VOICE_FIELD:
                    AsrOnlineEngineParams.setVoiceField((String) value);
                    break;
                case ASR_OPTION_DOMAINS_PENALTY:
                    AsrOnlineEngineParams.setDomainsPenalty((int) value);
                    break;
                case ASR_OPTION_ONE_SHOT_VERSION:
                    AsrOnlineEngineParams.setOneShotVersion((int) value);
                    break;
                case ASR_OPTION_USE_VPR_IDENTIFY:
                    AsrParams.setNeedUseVprIdentify((boolean) value);
                    break;
                case ASR_OPTION_UPLOAD_WAKE_WORD:
                    AsrParams.setUploadWakeUpWord((boolean) value);
                    break;
                case ASR_OPTION_ONLINE_CHECK_WAKE_WORD:
                    AsrOfflineParams.setOnlineCheckWakeUpWord((boolean) value);
                    break;
                case ASR_OPTION_ONLINE_WAKE_WORD_SCORE:
                    AsrOfflineParams.setWakeUpScoreOnline((float) value);
                    break;
                case ASR_OPTION_BUNCH_FRAME:
                    AsrOfflineParams.setAsrBunchFrame((int) value);
                    break;
                case ASR_OPTION_OFFLINE_LANGUAGE:
                    // The offline language is an Integer here, while ASR_OPTION_LANGUAGE takes a
                    // String for the online engine.
                    AsrOfflineParams.setAsrOfflineLanguage((int) value);
                    break;
                case ASR_OPTION_OFFLINE_FRONT_AND_BACK_VOICE:
                    AsrOfflineParams.setOfflineFrontAndBackVoice((boolean) value);
                    break;
                case ASR_OPTION_NLU_WAKE_UP_WORD:
                    // The NLU wake-up word is a single String, separate from the offline main
                    // wake-up word List set through ASR_OPTION_MAIN_WAKE_UP_WORDS.
                    AsrOnlineNluParams.setWakeUpWord((String) value);
                    break;
                // Keys with no case here are ignored silently. These include
                // ASR_OPTION_WAKE_UP_BUFFER and ASR_OPTION_WAKE_UP_BUFFER_LONG, which only
                // getOption handles.
                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the call itself cannot tell the caller
            // whether the option was applied; the only check is to read it back with getOption.
            e.printStackTrace();
        }
    }

    /**
     * Returns the current value for key as an Object, which the caller must cast. Its type comes
     * from the getter that each case calls, and for the device token it is not the stored string.
     */
    public static Object getOption(AsrOption key) {

        // Starts as null and stays null for a key with no case, for a getter that throws, and for
        // a stored null, so a null result does not tell these three apart.
        Object value = null;
        try {
            // A null key makes this switch throw NullPointerException, which the catch below turns
            // into a null return.
            switch (key) {
                case ASR_OPTION_PRINT_LOG:
                    value = SdkLogMgr.isDebug();
                    break;
                case ASR_OPTION_PRINT_DEBUG_LOG:
                    value = SdkLogMgr.isDebugPro();
                    break;
                case ASR_OPTION_ARPT_KWS_LOG:
                    value = SdkLogMgr.isDebugKws();
                    break;
                case ASR_OPTION_TR_ADDRESS:
                    // Rebuilt in the same host:port form that setOption parses. If no host was
                    // stored, string concatenation puts the text "null" before the colon.
                    value = AsrOnlineParams.getTrAddress() + ":" +
                            AsrOnlineParams.getTrPort();
                    break;
                case ASR_OPTION_SERVER_VAD_ENABLE:
                    value = AsrOnlineEngineParams.getServerVad();
                    break;
                case ASR_OPTION_VAD_BACK_TIME:
                    value = AsrParams.getVadBackTime();
                    break;
                case ASR_OPTION_DEVICE_UDID:
                    value = SdkConfig.getDeviceUdid();
                    break;
                case ASR_OPTION_VAD_FRONT_TIME:
                    value = AsrParams.getVadFrontTime();
                    break;
                case ASR_OPTION_OPEN_AUDIOURL:
                    value = AsrOnlineNluParams.isAudioUrl();
                    break;
                case ASR_OPTION_OPEN_FULL_DUPLEX:
                    value = AsrOnlineNluParams.isFullDuplex();
                    break;
                case ASR_OPTION_NLU_SCENARIO:
                    value = AsrOnlineNluParams.getScenario();
                    break;
                case ASR_OPTION_ASR_DOMAIN:
                    value = AsrOnlineEngineParams.getModelType();
                    break;
                case ASR_OPTION_WAKE_UP_MODEL_ID:
                    value = AsrOfflineParams.getWakeUpModel();
                    break;
                case ASR_OPTION_ASR_MODEL_ID:
                    value = AsrOfflineParams.getAsrModel();
                    break;
                case ASR_OPTION_WAKE_UP_SCORE:
                    value = AsrOfflineParams.getWakeUpScore();
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_LOW:
                    value = AsrOfflineParams.getWakeUpScoreLow();
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_HIGH:
                    value = AsrOfflineParams.getWakeUpScoreHigh();
                    break;
                case ASR_OPTION_WAKE_UP_INTERVAL:
                    value = AsrOfflineParams.getWakeUpInterval();
                    break;
                case ASR_OPTION_WAKE_UP_SLEEP_INTERVAL:
                    value = AsrOfflineParams.getWakeUpSleepTime();
                    break;
                case ASR_OPTION_RECORD_BUFFER_LENGTH:
                    value = AsrParams.getRecordBufferSize();
                    break;
                case ASR_OPTION_WAKEUP_BUFFER_LENGTH:
                    value = AsrParams.getWakeUpBufferSize();
                    break;
                case ASR_OPTION_ASR_BUFFER_LENGTH:
                    value = AsrParams.getAsrBufferSize();
                    break;
                case ASR_OPTION_NLU_VER:
                    value = AsrOnlineNluParams.getVer();
                    break;
                case ASR_OPTION_TEMP_RESULT_ENABLE:
                    value = AsrOnlineEngineParams.isVariable();
                    break;
                case ASR_OPTION_OPUS_COMPRESS_RATIO:
                    value = AsrOnlineEngineParams.getOpusCompressRatio();
                    break;
                case ASR_OPTION_FILTER_NAME:
                    value = AsrOnlineNluParams.getFilterName();
                    break;
                case ASR_OPTION_FILTER_URL:
                    value = AsrOnlineNluParams.getFilterUrl();
                    break;
                case ASR_OPTION_ADDITIONAL_SERVICE:
                    value = AsrOnlineNluParams.getAdditionalService();
                    break;
                case ASR_OPTION_GPS:
                    value = AsrOnlineNluParams.getGps();
                    break;
                case ASR_OPTION_CITY:
                    value = AsrOnlineNluParams.getCity();
                    break;
                case ASR_OPTION_SAVE_RECORD:
                    value = AsrParams.isSaveRecord();
                    break;
                case ASR_OPTION_CMD_WAKE_UP_SCORE:
                    value = AsrOfflineParams.getCmdWakeUpScore();
                    break;
                case ASR_OPTION_MAIN_WAKE_UP_WORDS:
                    value = AsrOfflineParams.getMainWakeUpWords();
                    break;
                case ASR_OPTION_NLU_ENABLE:
                    value = AsrOnlineNluParams.isNluEnable();
                    break;
                case ASR_OPTION_LANGUAGE:
                    value = AsrOnlineEngineParams.getLang();
                    break;
                case ASR_OPTION_INIT_MODE:
                    value = AsrParams.getInitMode();
                    break;
                case ASR_OPTION_ASR_MODE:
                    value = AsrParams.getAsrMode();
                    break;
                case ASR_OPTION_RESULT_WITH_TYPE:
                    value = AsrParams.isAsrResultWithType();
                    break;
                case ASR_OPTION_LOCAL_VAD_ENABLE:
                    value = AsrParams.isVadEnable();
                    break;
                case ASR_OPTION_DEVICE_ACTIVE:
                    value = AsrParams.isNeedDeviceActive();
                    break;
                case ASR_OPTION_DEVICE_TOKEN:
                    // Unlike the other keys, this one does not return the stored value unchanged.
                    String token = AsrOnlineParams.getDeviceToken();
                    // TextUtils.isEmpty is true for both null and a zero-length string, so those
                    // come back unchanged and only a non-empty token is encoded.
                    if (!TextUtils.isEmpty(token)) {
                        // The caller receives the output of DesUtils.encode, so passing this
                        // result back to setOption would store that output rather than the token
                        // first set.
                        token = DesUtils.encode(token);
                    }
                    value = token;
                    break;
                case ASR_OPTION_VAD_IGNORE_TIME:
                    value = AsrParams.getVadIgnoreTime();
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN:
                    value = AsrParams.getVoiceRestrain();
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN_VALUE:
                    value = AsrParams.getVoiceRestrainValue();
                    break;
                case ASR_OPTION_CALLBACK_VOLUME:
                    value = AsrParams.isCallBackVolume();
                    break;
                case ASR_OPTION_MAX_VOLUME:
                    value = AsrParams.getMaxVolume();
                    break;
                case ASR_OPTION_AEC_MIC_CHANNEL:
                    value = AsrParams.getAecMicChannel();
                    break;
                case ASR_OPTION_USE_OFFLINE_COMPILE:
                    value = AsrOfflineParams.isUseOfflineCompile();
                    break;
                case ASR_OPTION_USE_PUNCTUATED:
                    value = AsrOnlineEngineParams.isPunctuated();
                    break;
                case ASR_OPTION_USE_PUNCTUATED_TYPE:
                    value = AsrOnlineEngineParams.getPunctuatedType();
                    break;
                case ASR_OPTION_BEST_RESULT_RETURN:
                    value = AsrOnlineEngineParams.isBestResultReturn();
                    break;
                case ASR_OPTION_FALSE_ALARM:
                    value = AsrOnlineEngineParams.getFalseAlarm();
                    break;
                case ASR_OPTION_CONFIDENCE_MEASURE:
                    value = AsrOnlineEngineParams.isConfidenceMeasure();
                    break;
                case ASR_OPTION_CONFIDENCE_THRESHOLD:
                    value = AsrOnlineEngineParams.getConfidenceThreshold();
                    break;
                case ASR_OPTION_RETURN_ORIGIN_RESULT:
                    value = AsrParams.isReturnOriginResult();
                    break;
                case ASR_OPTION_SELF_NLU_PARAMS:
                    value = AsrOnlineNluParams.getNluSelfParams();
                    break;
                case ASR_OPTION_SELF_ENGINE_PARAMS:
                    value = AsrOnlineEngineParams.getSelfEngineParams();
                    break;
                case ASR_OPTION_RET_TIME_POINT:
                    value = AsrOnlineEngineParams.isRetTimePoint();
                    break;
                case ASR_OPTION_DEVICE_CAN_ROTATE:
                    value = AsrParams.isDeviceCanRotate();
                    break;
                case ASR_OPTION_VOICE_FIELD:
                    value = AsrOnlineEngineParams.getVoiceField();
                    break;
                case ASR_OPTION_DOMAINS_PENALTY:
                    value = AsrOnlineEngineParams.getDomainsPenalty();
                    break;
                case ASR_OPTION_ONE_SHOT_VERSION:
                    value = AsrOnlineEngineParams.getOneShotVersion();
                    break;
                case ASR_OPTION_USE_VPR_IDENTIFY:
                    value = AsrParams.isNeedUseVprIdentify();
                    break;
                // This key and the next have no case in setOption, so they can be read here but
                // never written through setOption.
                case ASR_OPTION_WAKE_UP_BUFFER:
                    value = AsrOfflineParams.getWakeUpBuffer();
                    break;
                case ASR_OPTION_WAKE_UP_BUFFER_LONG:
                    value = AsrOfflineParams.getWakeUpBufferLong();
                    break;
                case ASR_OPTION_UPLOAD_WAKE_WORD:
                    value = AsrParams.isUploadWakeUpWord();
                    break;
                case ASR_OPTION_ONLINE_CHECK_WAKE_WORD:
                    value = AsrOfflineParams.isOnlineCheckWakeUpWord();
                    break;
                case ASR_OPTION_ONLINE_WAKE_WORD_SCORE:
                    value = AsrOfflineParams.getWakeUpScoreOnline();
                    break;
                case ASR_OPTION_BUNCH_FRAME:
                    value = AsrOfflineParams.getAsrBunchFrame();
                    break;
                case ASR_OPTION_OFFLINE_LANGUAGE:
                    value = AsrOfflineParams.getAsrOfflineLanguage();
                    break;
                case ASR_OPTION_OFFLINE_FRONT_AND_BACK_VOICE:
                    value = AsrOfflineParams.isOfflineFrontAndBackVoice();
                    break;
                case ASR_OPTION_NLU_WAKE_UP_WORD:
                    value = AsrOnlineNluParams.getWakeUpWord();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure is printed, and the method goes on to return value. That is still null,
            // because each case assigns value only after its getter, and for the token the
            // encoding, has returned.
            e.printStackTrace();
        }
        return value;
    }

}
