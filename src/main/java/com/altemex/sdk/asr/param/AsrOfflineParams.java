/*
 * Keeps process-wide settings for offline wake-up and recognition in static fields, and the
 * private constructor blocks instances, so any getter returns whatever the last setter call
 * stored, from any caller. Most setters store the value as given, with no range or null check. Two
 * setters differ: setEngineVersion ignores empty input, and setMainWakeUpWords refills one shared
 * list instead of replacing it. The two wake-up byte buffers log every read and write through
 * SdkLogMgr.
 */
package com.altemex.sdk.asr.param;

import android.text.TextUtils;

import cn.altemex.vpr.AltemexVprEngine;

import com.altemex.sdk.utils.SdkLogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线识别参数配置
 */
public final class AsrOfflineParams {
    /**
     * Wake-up score defaults: the main, high and online scores are 80 and the low score is 60. The
     * setters accept any float, so nothing keeps the low score at or below the high score.
     */
    private static float WAKE_UP_SCORE = 80.0f;
    private static float WAKE_UP_SCORE_HIGH = 80.0f;
    private static float WAKE_UP_SCORE_LOW = 60.0f;
    private static float WAKE_UP_SCORE_ONLINE = 80.0f;
    private static float CMD_WAKE_UP_SCORE = 80.0f;
    /**
     * The defaults for interval, sleep time, both model numbers and bunch frame are plain numbers
     * with no unit or range check. Each setter accepts any int, including zero or a negative
     * value.
     */
    private static int WAKE_UP_INTERVAL = 8;
    private static int WAKE_UP_SLEEP_TIME = 1800;
    private static int WAKE_UP_MODEL = 54;
    private static int ASR_MODEL = 54;
    private static int ASR_BUNCH_FRAME = 12;

    /**
     * Despite its constant-style name, this field is mutable through setUseOfflineCompile.
     */
    private static boolean USE_OFFLINE_COMPILE = true;
    private static boolean onlineCheckWakeUpWord = false;
    /**
     * Default endpoint returned by getOnlineCheckWakeUpUrl. setOnlineCheckWakeUpUrl replaces it
     * with any string, including null or an empty string.
     */
    private static String onlineCheckWakeUpUrl = "http://203.0.113.10:9999/wakeup/m/v1/wakeup";
    private static boolean offlineFrontAndBackVoice = false;
    private static int asrOfflineLanguage = 801;
    /**
     * Both buffers stay null until a setter stores an array. The setters keep the caller's array
     * reference without copying it.
     */
    private static byte[] wakeUpBuffer;
    private static byte[] wakeUpBufferLong;
    /**
     * Stays null until setAltemexVprEngine is called, so callers of the getter must handle null.
     */
    private static AltemexVprEngine altemexVprEngine;
    /**
     * One list instance is created here and never replaced. The getter and setter always work on
     * this same object.
     */
    private static List<String> mainWakeUpWords = new ArrayList<>();

    /**
     * Starts empty. Because setEngineVersion skips empty input, this value can never be reset to
     * empty once it has been set.
     */
    private static String engineVersion = "";

    private AsrOfflineParams() {
    }

    /**
     * 获取asr识别语言类型，默认801
     *
     * @return 识别语言类型
     */
    public static int getAsrOfflineLanguage() {
        return asrOfflineLanguage;
    }

    /**
     * 设置asr识别语言类型
     *
     * @param asrOfflineLanguage 识别语言类型
     */
    public static void setAsrOfflineLanguage(int asrOfflineLanguage) {
        AsrOfflineParams.asrOfflineLanguage = asrOfflineLanguage;
    }

    /**
     * 离线前后端点处理，默认false
     *
     * @return
     */
    public static boolean isOfflineFrontAndBackVoice() {
        return offlineFrontAndBackVoice;
    }

    /**
     * 离线前后端点处理，默认false
     *
     * @param offlineFrontAndBackVoice
     */
    public static void setOfflineFrontAndBackVoice(boolean offlineFrontAndBackVoice) {
        AsrOfflineParams.offlineFrontAndBackVoice = offlineFrontAndBackVoice;
    }

    /**
     * 获取唤醒在线验证阈值，默认80
     *
     * @return 在线验证阈值
     */
    public static float getWakeUpScoreOnline() {
        return WAKE_UP_SCORE_ONLINE;
    }

    /**
     * 设置唤醒在线验证阈值
     *
     * @param wakeUpScoreOnline 在线验证阈值
     */
    public static void setWakeUpScoreOnline(float wakeUpScoreOnline) {
        WAKE_UP_SCORE_ONLINE = wakeUpScoreOnline;
    }

    /**
     * 是否开启唤醒在线验证，默认为false
     */
    public static boolean isOnlineCheckWakeUpWord() {
        return onlineCheckWakeUpWord;
    }

    /**
     * 是否开启唤醒在线验证，默认为false
     *
     * @param onlineCheckWakeUpWord
     */
    public static void setOnlineCheckWakeUpWord(boolean onlineCheckWakeUpWord) {
        AsrOfflineParams.onlineCheckWakeUpWord = onlineCheckWakeUpWord;
    }

    /**
     * 唤醒在线验证的服务地址
     */
    public static String getOnlineCheckWakeUpUrl() {
        return onlineCheckWakeUpUrl;
    }

    public static void setOnlineCheckWakeUpUrl(String onlineCheckWakeUpUrl) {
        AsrOfflineParams.onlineCheckWakeUpUrl = onlineCheckWakeUpUrl;
    }

    /**
     * 获取非主唤醒词阈值，默认80
     *
     * @return 非主唤醒词阈值
     */
    public static float getCmdWakeUpScore() {
        return CMD_WAKE_UP_SCORE;
    }

    /**
     * 设置非主唤醒词阈值
     *
     * @param cmdWakeUpScore
     */
    public static void setCmdWakeUpScore(float cmdWakeUpScore) {
        CMD_WAKE_UP_SCORE = cmdWakeUpScore;
    }

    /**
     * 获取引擎版本，默认为空
     *
     * @return 引擎版本
     */
    public static String getEngineVersion() {
        return engineVersion;
    }

    /**
     * 设置引擎版本，传入空值时保持原值不变
     *
     * @param engineVersion 引擎版本
     */
    public static void setEngineVersion(String engineVersion) {
        // TextUtils.isEmpty is true for both null and "". For example, after setEngineVersion("2")
        // a call to setEngineVersion(null) or setEngineVersion("") still leaves "2".
        if (!TextUtils.isEmpty(engineVersion)) {
            AsrOfflineParams.engineVersion = engineVersion;
        }
    }

    /**
     * 获取声纹引擎
     *
     * @return 声纹引擎
     * @see AltemexVprEngine
     */
    public static AltemexVprEngine getAltemexVprEngine() {
        return altemexVprEngine;
    }

    /**
     * 设置声纹引擎
     *
     * @param altemexVprEngine 声纹引擎
     * @see AltemexVprEngine
     */
    public static void setAltemexVprEngine(AltemexVprEngine altemexVprEngine) {
        AsrOfflineParams.altemexVprEngine = altemexVprEngine;
    }

    /**
     * 获取唤醒数据
     *
     * @return 唤醒数据
     */
    public static byte[] getWakeUpBuffer() {
        // Joining a byte[] to a String logs the array's type and identity hash, or "null", not its
        // bytes. The log shows which array object is held, not its contents.
        SdkLogMgr.d("getWakeUpBuffer:" + wakeUpBuffer);
        return wakeUpBuffer;
    }

    /**
     * 设置唤醒数据
     *
     * @param wakeUpBuffer
     */
    public static void setWakeUpBuffer(byte[] wakeUpBuffer) {
        SdkLogMgr.d("setWakeUpBuffer:" + wakeUpBuffer);
        // Only the reference is stored. If the caller later changes the array, getWakeUpBuffer
        // returns the changed bytes.
        AsrOfflineParams.wakeUpBuffer = wakeUpBuffer;
    }

    /**
     * 获取唤醒长数据
     *
     * @return 唤醒长数据
     */
    public static byte[] getWakeUpBufferLong() {
        SdkLogMgr.d("getWakeUpBufferLong:" + wakeUpBufferLong);
        return wakeUpBufferLong;
    }

    /**
     * 设置唤醒长数据
     *
     * @param data
     */
    public static void setWakeUpBufferLong(byte[] data) {
        SdkLogMgr.d("setWakeUpBufferLong:" + data);
        // Works like setWakeUpBuffer: it keeps the given array by reference and logs its identity.
        AsrOfflineParams.wakeUpBufferLong = data;
    }

    /**
     * 是否需要离线编译，默认true
     *
     * @return
     */
    public static boolean isUseOfflineCompile() {
        return USE_OFFLINE_COMPILE;
    }

    /**
     * 是否需要离线编译
     */
    public static void setUseOfflineCompile(boolean useOfflineCompile) {
        AsrOfflineParams.USE_OFFLINE_COMPILE = useOfflineCompile;
    }

    /**
     * 获取主唤醒词列表
     *
     * @return
     */
    public static List<String> getMainWakeUpWords() {
        // Returns the live shared list. Adding to or clearing the returned list changes the
        // wake-up words for every other caller.
        return mainWakeUpWords;
    }

    /**
     * 设置主唤醒词，替换原有列表内容
     *
     * @param mainWakeUpWords
     */
    public static void setMainWakeUpWords(List<String> mainWakeUpWords) {
        // The list is cleared before it is refilled, so code that held the old list reference sees
        // the new words. Passing the list returned by getMainWakeUpWords empties it before addAll,
        // leaving the list empty. Passing null clears the list and then addAll throws
        // NullPointerException.
        AsrOfflineParams.mainWakeUpWords.clear();
        AsrOfflineParams.mainWakeUpWords.addAll(mainWakeUpWords);
    }


    /**
     * 获取唤醒低阈值，默认60
     *
     * @return 唤醒低阈值
     */
    public static float getWakeUpScoreLow() {
        return WAKE_UP_SCORE_LOW;
    }

    /**
     * 设置唤醒低阈值
     *
     * @param wakeUpScoreLow 唤醒低阈值
     */
    public static void setWakeUpScoreLow(float wakeUpScoreLow) {
        AsrOfflineParams.WAKE_UP_SCORE_LOW = wakeUpScoreLow;
    }

    /**
     * 获取唤醒阈值，默认80
     *
     * @return
     */
    public static float getWakeUpScore() {
        return WAKE_UP_SCORE;
    }

    /**
     * 设置唤醒阈值
     *
     * @param wakeUpScore
     */
    public static void setWakeUpScore(float wakeUpScore) {
        AsrOfflineParams.WAKE_UP_SCORE = wakeUpScore;
    }

    /**
     * 获取唤醒间隔，默认8
     *
     * @return
     */
    public static int getWakeUpInterval() {
        return WAKE_UP_INTERVAL;
    }

    /**
     * 设置唤醒间隔
     *
     * @param wakeUpInterval
     */
    public static void setWakeUpInterval(int wakeUpInterval) {
        AsrOfflineParams.WAKE_UP_INTERVAL = wakeUpInterval;
    }

    /**
     * 获取唤醒识别模式
     *
     * @return
     */
    public static int getWakeUpModel() {
        return WAKE_UP_MODEL;
    }

    /**
     * 设置唤醒识别模式
     *
     * @param wakeUpModel
     */
    public static void setWakeUpModel(int wakeUpModel) {
        AsrOfflineParams.WAKE_UP_MODEL = wakeUpModel;
    }

    /**
     * 获取识别模式
     */
    public static int getAsrModel() {
        return ASR_MODEL;
    }

    /**
     * 设置识别模式
     */
    public static void setAsrModel(int asrModel) {
        AsrOfflineParams.ASR_MODEL = asrModel;
    }


    /**
     * 获取唤醒高阈值，默认80
     *
     * @return
     */
    public static float getWakeUpScoreHigh() {
        return WAKE_UP_SCORE_HIGH;
    }

    /**
     * 设置唤醒高阈值
     *
     * @param wakeUpScoreHigh
     */
    public static void setWakeUpScoreHigh(float wakeUpScoreHigh) {
        AsrOfflineParams.WAKE_UP_SCORE_HIGH = wakeUpScoreHigh;
    }

    /**
     * 唤醒睡眠时间，默认1800
     *
     * @return
     */
    public static int getWakeUpSleepTime() {
        return WAKE_UP_SLEEP_TIME;
    }

    /**
     * 唤醒睡眠时间
     *
     * @param wakeUpSleepTime
     */
    public static void setWakeUpSleepTime(int wakeUpSleepTime) {
        AsrOfflineParams.WAKE_UP_SLEEP_TIME = wakeUpSleepTime;
    }

    /**
     * asr识别打包帧数，默认12
     *
     * @return
     */
    public static int getAsrBunchFrame() {
        return ASR_BUNCH_FRAME;
    }

    /**
     * asr识别打包帧数
     *
     * @param asrBunchFrame
     */
    public static void setAsrBunchFrame(int asrBunchFrame) {
        AsrOfflineParams.ASR_BUNCH_FRAME = asrBunchFrame;
    }

}
