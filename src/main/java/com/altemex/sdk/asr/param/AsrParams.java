/*
 * Holds one process-wide set of speech-recognition settings in static fields, each with a default
 * and a plain getter and setter. Setters store the value as given, with no range or null check.
 * Nothing here is per instance, so a change made by any caller is seen by every later reader.
 * Values are read when they are used: the record thread reads the record buffer size on every loop
 * pass, but reads the VAD times, restrain values and rotate flag only when the wake-up status is
 * turned off, so changes to those apply from the next such switch.
 */
package com.altemex.sdk.asr.param;

public class AsrParams {


    /**
     * Private, so the class is never instantiated and all settings live in the static fields.
     */
    private AsrParams() {
    }

    private static boolean needDeviceActive = false;
    private static boolean needUseVprIdentify = false;
    private static boolean uploadWakeUpWord = true;
    /**
     * Front and back silence times; the record thread multiplies each by 1000 and truncates to int
     * for the VAD options, so the defaults give 5000 and 400.
     */
    private static float vadFrontTime = 5.0f;
    private static float vadBackTime = 0.4f;

    private static int maxVolume = 100;

    /**
     * Both restrain values go to the VAD unchanged as its voice-restrain options each time the
     * wake-up status is turned off.
     */
    private static int voiceRestrain = 500;
    private static float voiceRestrainValue = 0.2f;


    /**
     * Chooses the value the record thread passes to set4MicSSLON on each switch out of wake-up: 0
     * when true, 1 when false.
     */
    private static boolean deviceCanRotate = false;

    /**
     * Length of each array the record thread takes from the byte-array pool and fills in one read;
     * a new value also changes which pool instance is asked on the next pass.
     */
    private static int recordBufferSize = 1600;
    private static int wakeUpBufferSize = 1600;
    private static int asrBufferSize = 1600;

    /**
     * Gates the record thread's PCM dump calls: marking, saving each chunk and closing the record
     * file.
     */
    private static boolean saveRecord = false;
    private static String deviceUrl = "http://dc.asr-service.example/rest/v2/device/activate";
    private static boolean asrResultWithType = true;
    private static boolean returnOriginResult = false;
    /**
     * When false the record thread never feeds, resets or configures the VAD.
     */
    private static boolean vadEnable = false;

    /**
     * The two modes are distinct enum types with the same constants and start from different
     * defaults, MIX here and ONLINE for the recognition mode.
     */
    private static AltemexAsrInitMode initMode = AltemexAsrInitMode.MIX;
    private static AltemexAsrMode asrMode = AltemexAsrMode.ONLINE;

    /**
     * @return 是否激活设备
     */
    public static boolean isNeedDeviceActive() {
        return needDeviceActive;
    }

    public static void setNeedDeviceActive(boolean needDeviceActive) {
        AsrParams.needDeviceActive = needDeviceActive;
    }


    public static int getMaxVolume() {
        return maxVolume;
    }


    public static void setMaxVolume(int maxVolume) {
        AsrParams.maxVolume = maxVolume;
    }


    public static int getRecordBufferSize() {
        return recordBufferSize;
    }

    public static void setRecordBufferSize(int recordBufferSize) {
        AsrParams.recordBufferSize = recordBufferSize;
    }

    public static int getWakeUpBufferSize() {
        return wakeUpBufferSize;
    }

    public static void setWakeUpBufferSize(int wakeUpBufferSize) {
        AsrParams.wakeUpBufferSize = wakeUpBufferSize;
    }

    public static AltemexAsrMode getAsrMode() {
        return asrMode;
    }

    public static void setAsrMode(AltemexAsrMode asrMode) {
        AsrParams.asrMode = asrMode;
    }

    public static float getVadFrontTime() {
        return vadFrontTime;
    }

    public static void setVadFrontTime(float vadFrontTime) {
        AsrParams.vadFrontTime = vadFrontTime;
    }

    public static float getVadBackTime() {
        return vadBackTime;
    }

    public static void setVadBackTime(float vadBackTime) {
        AsrParams.vadBackTime = vadBackTime;
    }

    public static boolean isDeviceCanRotate() {
        return deviceCanRotate;
    }

    public static void setDeviceCanRotate(boolean deviceCanRotate) {
        AsrParams.deviceCanRotate = deviceCanRotate;
    }

    public static boolean isVadEnable() {
        return vadEnable;
    }

    public static void setVadEnable(boolean vadEnable) {
        AsrParams.vadEnable = vadEnable;
    }

    public static int getVoiceRestrain() {
        return voiceRestrain;
    }

    public static void setVoiceRestrain(int voiceRestrain) {
        AsrParams.voiceRestrain = voiceRestrain;
    }

    public static float getVoiceRestrainValue() {
        return voiceRestrainValue;
    }

    public static void setVoiceRestrainValue(float voiceRestrainValue) {
        AsrParams.voiceRestrainValue = voiceRestrainValue;
    }

    public static String getDeviceUrl() {
        return deviceUrl;
    }

    public static void setDeviceUrl(String deviceUrl) {
        AsrParams.deviceUrl = deviceUrl;
    }

    public static boolean isAsrResultWithType() {
        return asrResultWithType;
    }

    public static void setAsrResultWithType(boolean asrResultWithType) {
        AsrParams.asrResultWithType = asrResultWithType;
    }


    public static AltemexAsrInitMode getInitMode() {
        return initMode;
    }

    public static void setInitMode(AltemexAsrInitMode initMode) {
        AsrParams.initMode = initMode;
    }

    /**
     * Passed with 16000 to PcmUtils.pcmTimeToLen to give the byte count the record thread lets
     * through before running the VAD after each switch out of wake-up.
     */
    private static int vadIgnoreTime = 1000;


    /**
     * When true the record thread sends a volume result for every positive read made outside
     * wake-up state.
     */
    private static boolean callBackVolume = false;

    public static int getVadIgnoreTime() {
        return vadIgnoreTime;
    }

    public static void setVadIgnoreTime(int vadIgnoreTime) {
        AsrParams.vadIgnoreTime = vadIgnoreTime;
    }

    public static boolean isCallBackVolume() {
        return callBackVolume;
    }

    public static void setCallBackVolume(boolean callBackVolume) {
        AsrParams.callBackVolume = callBackVolume;
    }

    private static int aecMicChannel = 0;

    public static int getAecMicChannel() {
        return aecMicChannel;
    }

    public static void setAecMicChannel(int aecMicChannel) {
        AsrParams.aecMicChannel = aecMicChannel;
    }

    public static boolean isReturnOriginResult() {
        return returnOriginResult;
    }

    public static void setReturnOriginResult(boolean returnOriginResult) {
        AsrParams.returnOriginResult = returnOriginResult;
    }

    public static boolean isUploadWakeUpWord() {
        return uploadWakeUpWord;
    }

    public static void setUploadWakeUpWord(boolean uploadWakeUpWord) {
        AsrParams.uploadWakeUpWord = uploadWakeUpWord;
    }

    public static int getAsrBufferSize() {
        return asrBufferSize;
    }

    public static void setAsrBufferSize(int asrBufferSize) {
        AsrParams.asrBufferSize = asrBufferSize;
    }

    public static boolean isNeedUseVprIdentify() {
        return needUseVprIdentify;
    }

    public static void setNeedUseVprIdentify(boolean needUseVprIdentify) {
        AsrParams.needUseVprIdentify = needUseVprIdentify;
    }

    public static boolean isSaveRecord() {
        return saveRecord;
    }

    public static void setSaveRecord(boolean saveRecord) {
        AsrParams.saveRecord = saveRecord;
    }

}
