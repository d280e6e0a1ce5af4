/*
 * Holds online semantic-understanding settings in static fields and turns them into one
 * ";"-separated request string in toParamString. Most fields are passed to the StringUtils.append
 * helper with a key that already carries its ";" prefix. A few entries are added only on
 * conditions: the wake-up word when it is non-empty, filterName when nluEnable is true, and
 * exitMultiRound when NluUtils.takeExitMultiRound() returns true. The device udid comes from
 * SdkConfig each time the string is built, and nluSelfParams is appended raw at the end.
 */
package com.altemex.sdk.asr.param;

import android.text.TextUtils;

import com.altemex.nlu.NluUtils;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.StringUtils;

/**
 * 在线语义相关参数
 */
public class AsrOnlineNluParams {
    private static String returnType = "json";// 返回的数据类型，默认为json
    /**
     * city, gps, screen, dpi, filterUrl and additionalService start as null; the append helper in
     * StringUtils decides how null is written.
     */
    private static String city;// 城市，默认是空
    private static String gps;// gps位置信息，默认是空
    private static String scenario = "child";// 场景，默认child
    private static String screen;// 屏幕分辨率
    private static String dpi; // 屏幕dpi
    private static String ver = "3.0";// 数据的版本
    /**
     * Sent only while nluEnable is true; a value set here is left out otherwise.
     */
    private static String filterName = "search";// 默认search
    private static boolean fullDuplex = false;// 是否支持全双工，默认false
    private static boolean audioUrl = false;// 是否需要返回该次交互的语音url地址，默认不需要
    private static String filterUrl;// 过滤URL
    private static String additionalService;// 附加服务
    private static boolean nluEnable = true;// 是否开启语义解析
    /**
     * Empty by default, so nothing extra is appended until a non-empty value is set.
     */
    private static String nluSelfParams = "";//自定义语义解析参数
    /**
     * Empty by default, so the wakeupword key is left out of the request until a non-empty word is
     * set.
     */
    private static String wakeUpWord = "";

    private AsrOnlineNluParams() {
    }


    /**
     * 获取返回数据类型
     *
     * @return 返回数据类型
     */
    public static String getReturnType() {
        return returnType;
    }

    /**
     * 设置返回数据类型
     *
     * @param returnType 默认为json
     */
    public static void setReturnType(String returnType) {
        AsrOnlineNluParams.returnType = returnType;
    }

    /**
     * 获取城市
     *
     * @return 城市
     */
    public static String getCity() {
        return city;
    }

    /**
     * 设置城市，默认为空
     *
     * @param city 城市
     */
    public static void setCity(String city) {
        AsrOnlineNluParams.city = city;
    }

    /**
     * 获取gps信息
     *
     * @return gps信息
     */
    public static String getGps() {
        return gps;
    }

    /**
     * 设置gps位置信息
     *
     * @param gps gps位置信息
     */
    public static void setGps(String gps) {
        AsrOnlineNluParams.gps = gps;
    }

    /**
     * 获取场景
     *
     * @return 场景
     */
    public static String getScenario() {
        return scenario;
    }

    /**
     * 设置场景
     *
     * @param scenario 场景，默认child
     */
    public static void setScenario(String scenario) {
        AsrOnlineNluParams.scenario = scenario;
    }

    /**
     * 获取屏幕分辨率
     *
     * @return 屏幕分辨率
     */
    public static String getScreen() {
        return screen;
    }

    /**
     * 设置屏幕分辨率
     *
     * @param screen 屏幕分辨率，默认为空
     */
    public static void setScreen(String screen) {
        AsrOnlineNluParams.screen = screen;
    }

    /**
     * 获取dpi
     *
     * @return dpi
     */
    public static String getDpi() {
        return dpi;
    }

    /**
     * 设置dpi，默认为空
     *
     * @param dpi dpi
     */
    public static void setDpi(String dpi) {
        AsrOnlineNluParams.dpi = dpi;
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public static String getVer() {
        return ver;
    }

    /**
     * 设置版本号，默认3.0
     *
     * @param ver 版本号
     */
    public static void setVer(String ver) {
        AsrOnlineNluParams.ver = ver;
    }

    /**
     * 获取filterName
     *
     * @return filterName
     */
    public static String getFilterName() {
        return filterName;
    }

    /**
     * 设置filterName，默认search，仅在开启语义解析时传递
     *
     * @param filterName
     */
    public static void setFilterName(String filterName) {
        AsrOnlineNluParams.filterName = filterName;
    }

    /**
     * 获取全双工状态
     *
     * @return 全双工状态
     */
    public static boolean isFullDuplex() {
        return fullDuplex;
    }

    /**
     * 是否支持全双工，默认false
     *
     * @param fullDuplex 全双工状态
     */
    public static void setFullDuplex(boolean fullDuplex) {
        AsrOnlineNluParams.fullDuplex = fullDuplex;
    }

    /**
     * 获取自定义语义解析参数
     *
     * @return 自定义语义解析参数
     */
    public static String getNluSelfParams() {
        return nluSelfParams;
    }

    /**
     * 自定义语义解析参数，如该字符串不为空，就将该字符串拼接到设置参数字符串尾部
     *
     * @param nluSelfParams 自定义字符串
     */
    public static void setNluSelfParams(String nluSelfParams) {
        AsrOnlineNluParams.nluSelfParams = nluSelfParams;
    }

    /**
     * 是否需要返回该次交互的语音url地址
     *
     * @return audioUrl
     */
    public static boolean isAudioUrl() {
        return audioUrl;
    }

    /**
     * 是否需要返回该次交互的语音url地址，默认不需要
     *
     * @param audioUrl
     */
    public static void setAudioUrl(boolean audioUrl) {
        AsrOnlineNluParams.audioUrl = audioUrl;
    }

    /**
     * 获取过滤url
     *
     * @return 过滤url
     */
    public static String getFilterUrl() {
        return filterUrl;
    }

    /**
     * 设置过滤url
     *
     * @param filterUrl
     */
    public static void setFilterUrl(String filterUrl) {
        AsrOnlineNluParams.filterUrl = filterUrl;
    }

    /**
     * 获取附加服务
     *
     * @return 附加服务
     */
    public static String getAdditionalService() {
        return additionalService;
    }

    /**
     * 设置附加服务
     *
     * @param additionalService 附加服务
     */
    public static void setAdditionalService(String additionalService) {
        AsrOnlineNluParams.additionalService = additionalService;
    }

    public static String getWakeUpWord() {
        return wakeUpWord;
    }

    /**
     * 设置唤醒词，不为空时以wakeupword字段传递
     *
     * @param wakeUpWord
     */
    public static void setWakeUpWord(String wakeUpWord) {
        AsrOnlineNluParams.wakeUpWord = wakeUpWord;
    }

    public static boolean isNluEnable() {
        return nluEnable;
    }

    /**
     * 是否开启语义解析
     * 默认是true开启
     *
     * @param nluEnable
     */
    public static void setNluEnable(boolean nluEnable) {
        AsrOnlineNluParams.nluEnable = nluEnable;
    }

    public static String toParamString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The first key has no ";" and every later key includes its own ";" prefix, so the entries
        // join without a leading separator.
        StringUtils.append(stringBuilder, "returnType=", returnType);
        StringUtils.append(stringBuilder, ";additionalService=", additionalService);
        StringUtils.append(stringBuilder, ";filterUrl=", filterUrl);
        // The udid is not stored in this class; it is read from SdkConfig on every call.
        StringUtils.append(stringBuilder, ";udid=", SdkConfig.getDeviceUdid());
        StringUtils.append(stringBuilder, ";screen=", screen);
        StringUtils.append(stringBuilder, ";dpi=", dpi);
        StringUtils.append(stringBuilder, ";ver=", ver);
        // The booleans fullDuplex and audioUrl go through the same helper as the string fields.
        StringUtils.append(stringBuilder, ";fullDuplex=", fullDuplex);
        StringUtils.append(stringBuilder, ";audioUrl=", audioUrl);
        StringUtils.append(stringBuilder, ";city=", city);
        StringUtils.append(stringBuilder, ";gps=", gps);
        StringUtils.append(stringBuilder, ";scenario=", scenario);
        // TextUtils.isEmpty covers both null and "". For example, the word "hi" adds
        // ";wakeupword=hi", while "" adds nothing.
        if (!TextUtils.isEmpty(wakeUpWord)) {
            StringUtils.append(stringBuilder, ";wakeupword=", wakeUpWord);
        }

        if (nluEnable) {
            StringUtils.append(stringBuilder, ";filterName=", filterName);
        }

        // Whether to add the exit flag is decided outside this class on each build, and the value
        // written is always the literal "true".
        if (NluUtils.takeExitMultiRound()) {
            stringBuilder.append(";exitMultiRound=true");
        }

        // Null or empty adds nothing. Otherwise the text is appended raw after ";", so it can add
        // keys or repeat keys already written.
        if (!TextUtils.isEmpty(nluSelfParams)) {
            stringBuilder.append(";" + nluSelfParams);
        }

        return stringBuilder.toString();
    }

}
