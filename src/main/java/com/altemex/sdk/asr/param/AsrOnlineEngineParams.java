/*
 * Holds online recognition engine settings in static fields and turns them into one request string
 * in toParamString. The string is made of "key=value" pairs joined by ";" in a fixed order. Most
 * getters and setters just read or write a field. toParamString also reads the VAD front and back
 * times from AsrParams each time it runs, so changes there show up in the next string. How the
 * oneshot part is written depends on both oneshot and oneShotVersion, and selfEngineParams is
 * appended raw at the end.
 */
package com.altemex.sdk.asr.param;

import android.text.TextUtils;

/**
 * 在线识别引擎参数配置
 */
public final class AsrOnlineEngineParams {

    /**
     * toParamString checks only for the value 2. Any other value, including the default 1, makes
     * it write "oneshot=false" even when oneshot is true.
     */
    private static int oneShotVersion = 1;
    /**
     * Written to the request only in the oneshot version-2 branch of toParamString.
     */
    private static String oneshotKey = "";
    private static String audioCodec = "opus";
    /**
     * Not part of toParamString; it can only be read through getOpusCompressRatio.
     */
    private static int opusCompressRatio = 8;
    private static String audioFormat = "audio/x-wav";
    private static String modelType = "general";
    private static boolean oneshot = false;
    private static String productLine = "normal";
    private static String sampleRate = "16k";
    /**
     * getServerVad and isServerVad both return this one field.
     */
    private static boolean serverVad = true;
    private static String lang = "cn";
    private static boolean punctuated = false;
    private static String punctuatedType = "default";
    private static boolean bestResultReturn = false;
    private static int falseAlarm = 0;
    private static boolean confidenceMeasure = false;
    /**
     * Written by string concatenation, so the default 0f appears as "threshold=0.0".
     */
    private static float confidenceThreshold = 0f;
    /**
     * Appended raw with only a ";" before it, so it can add new keys or repeat keys already
     * written.
     */
    private static String selfEngineParams = "";
    private static boolean retTimePoint = false;
    private static String textFormat = "json";
    private static boolean variable = true;
    private static String voiceField = "near";
    private static int domainsPenalty = 0;

    private AsrOnlineEngineParams() {
    }

    /**
     * Read as a plain int. toParamString only changes its output when this equals 2.
     */
    public static int getOneShotVersion() {
        return oneShotVersion;
    }

    /**
     * oneshot版本，默认为1
     * <br>设置为2且oneshot=true时，请求中会带oneshot_version、oneshot_key和oneshot_vad_time字段，oneshot_vad_time取值为vadFront的值
     *
     * @param oneShotVersion
     */
    public static void setOneShotVersion(int oneShotVersion) {
        AsrOnlineEngineParams.oneShotVersion = oneShotVersion;
    }

    /**
     * 获取分词领域的惩罚系数
     *
     * @return 惩罚系数
     */
    public static int getDomainsPenalty() {
        return domainsPenalty;
    }

    /**
     * 设置分词领域的惩罚系数，默认为0
     *
     * @param domainsPenalty 惩罚系数
     */
    public static void setDomainsPenalty(int domainsPenalty) {
        AsrOnlineEngineParams.domainsPenalty = domainsPenalty;
    }

    /**
     * 获取音频编码类型
     *
     * @return 音频编码类型
     */
    public static String getAudioCodec() {
        return audioCodec;
    }

    /**
     * 选择音频的编码方式，默认"opus"
     *
     * @param audioCodec 音频编码类型
     */
    public static void setAudioCodec(String audioCodec) {
        AsrOnlineEngineParams.audioCodec = audioCodec;
    }

    /**
     * 获取音频的格式
     *
     * @return 音频的格式
     */
    public static String getAudioFormat() {
        return audioFormat;
    }

    /**
     * 上传音频的格式，默认"audio/x-wav"
     *
     * @param audioFormat 上传音频的格式
     */
    public static void setAudioFormat(String audioFormat) {
        AsrOnlineEngineParams.audioFormat = audioFormat;
    }

    /**
     * 获取语音识别的模型类型
     *
     * @return 语音识别的模型类型
     */
    public static String getModelType() {
        return modelType;
    }

    /**
     * 设置语音识别的模型类型，默认"general"
     *
     * @param modelType 语音识别的模型类型
     */
    public static void setModelType(String modelType) {
        AsrOnlineEngineParams.modelType = modelType;
    }

    /**
     * 判断识别方式是否为OneShot
     *
     * @return OneShot返回true，其他返回false
     */
    public static boolean isOneshot() {
        return oneshot;
    }

    /**
     * 设置识别方式是否为OneShot，默认false
     *
     * @param oneshot true:oneshot识别
     */
    public static void setOneshot(boolean oneshot) {
        AsrOnlineEngineParams.oneshot = oneshot;
    }

    /**
     * 获取oneshot标识串
     *
     * @return oneshot标识串
     */
    public static String getOneshotKey() {
        return oneshotKey;
    }

    /**
     * 设置oneshot标识串
     *
     * @param oneshotKey oneshot标识串
     */
    public static void setOneshotKey(String oneshotKey) {
        AsrOnlineEngineParams.oneshotKey = oneshotKey;
    }

    /**
     * 获取产品线，默认"normal"
     *
     * @return 产品线
     */
    public static String getProductLine() {
        return productLine;
    }

    /**
     * 设置产品线
     *
     * @param productLine 产品线
     */
    public static void setProductLine(String productLine) {
        AsrOnlineEngineParams.productLine = productLine;
    }

    /**
     * 获取语音采样率
     *
     * @return 语音采样率
     */
    public static String getSampleRate() {
        return sampleRate;
    }

    /**
     * 语音采样率,"16k"(default)
     *
     * @param sampleRate 语音采样率
     */
    public static void setSampleRate(String sampleRate) {
        AsrOnlineEngineParams.sampleRate = sampleRate;
    }

    /**
     * 获取ret_time_point参数
     *
     * @return retTimePoint
     */
    public static boolean isRetTimePoint() {
        return retTimePoint;
    }

    /**
     * 设置ret_time_point参数，默认值false
     *
     * @param retTimePoint
     */
    public static void setRetTimePoint(boolean retTimePoint) {
        AsrOnlineEngineParams.retTimePoint = retTimePoint;
    }

    /**
     * 获取是否开启云端vad的状态
     *
     * @return true:开启云端vad false:关闭
     */
    public static boolean getServerVad() {
        return serverVad;
    }

    /**
     * 设置是否开启云端vad，默认true
     *
     * @param serverVad true:开启云端vad false:关闭
     */
    public static void setServerVad(boolean serverVad) {
        AsrOnlineEngineParams.serverVad = serverVad;
    }

    /**
     * 获取云端返回数据的格式
     *
     * @return 云端返回数据的格式
     */
    public static String getTextFormat() {
        return textFormat;
    }

    /**
     * 设置云端返回数据的格式，默认"json"
     *
     * @param textFormat 云端返回数据的格式
     */
    public static void setTextFormat(String textFormat) {
        AsrOnlineEngineParams.textFormat = textFormat;
    }

    /**
     * 获取variable参数
     *
     * @return variable
     */
    public static boolean isVariable() {
        return variable;
    }

    /**
     * 设置variable参数，默认为true
     *
     * @param variable
     */
    public static void setVariable(boolean variable) {
        AsrOnlineEngineParams.variable = variable;
    }

    /**
     * 获取语音场景，例如近端和远场等
     *
     * @return 语音场景
     */
    public static String getVoiceField() {
        return voiceField;
    }

    /**
     * 设置语音场景，默认"near"
     *
     * @param voiceField 语音场景
     */
    public static void setVoiceField(String voiceField) {
        AsrOnlineEngineParams.voiceField = voiceField;
    }

    /**
     * 获取 opus语音压缩率
     *
     * @return opus语音压缩率
     */
    public static int getOpusCompressRatio() {
        return opusCompressRatio;
    }

    /**
     * 设置 opus语音压缩率，默认8
     *
     * @param opusCompressRatio opus语音压缩率
     */
    public static void setOpusCompressRatio(int opusCompressRatio) {
        AsrOnlineEngineParams.opusCompressRatio = opusCompressRatio;
    }

    /**
     * 获取识别语言
     *
     * @return 识别语言
     */
    public static String getLang() {
        return lang;
    }

    /**
     * 设置识别语言，默认"cn"
     *
     * @param lang 识别语言
     */
    public static void setLang(String lang) {
        AsrOnlineEngineParams.lang = lang;
    }

    /**
     * 云端返回的数据是否有标点符号，默认为false
     *
     * @return true为有标点符号，false不返回标点符号
     */
    public static boolean isPunctuated() {
        return punctuated;
    }

    /**
     * 数据是否有标点符号，默认为false
     *
     * @param punctuated true:返回标点符号
     */
    public static void setPunctuated(boolean punctuated) {
        AsrOnlineEngineParams.punctuated = punctuated;
    }

    /**
     * 获取识别结果标点符号的处理类型
     *
     * @return 识别结果标点符号的处理类型
     */
    public static String getPunctuatedType() {
        return punctuatedType;
    }

    /**
     * 设置识别结果标点符号的处理类型，默认值为"default"
     *
     * @param punctuatedType 标点符号的处理类型
     */
    public static void setPunctuatedType(String punctuatedType) {
        AsrOnlineEngineParams.punctuatedType = punctuatedType;
    }

    /**
     * 是否开启云端vad
     *
     * @return true为开启vad,false不开启vad
     */
    public static boolean isServerVad() {
        return serverVad;
    }

    /**
     * 获取虚警拒识档位，默认为0
     *
     * @return 虚警拒识档位
     */
    public static int getFalseAlarm() {
        return falseAlarm;
    }

    /**
     * 设置虚警拒识档位
     *
     * @param falseAlarm 虚警拒识档位
     */
    public static void setFalseAlarm(int falseAlarm) {
        AsrOnlineEngineParams.falseAlarm = falseAlarm;
    }

    /**
     * 获取confidence_measure参数
     *
     * @return confidenceMeasure
     */
    public static boolean isConfidenceMeasure() {
        return confidenceMeasure;
    }

    /**
     * 设置confidence_measure参数，默认值是false
     *
     * @param confidenceMeasure
     */
    public static void setConfidenceMeasure(boolean confidenceMeasure) {
        AsrOnlineEngineParams.confidenceMeasure = confidenceMeasure;
    }

    /**
     * 获取阈值
     *
     * @return 阈值
     */
    public static float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    /**
     * 设置阈值，以threshold字段传递
     *
     * @param confidenceThreshold 阈值
     */
    public static void setConfidenceThreshold(float confidenceThreshold) {
        AsrOnlineEngineParams.confidenceThreshold = confidenceThreshold;
    }

    /**
     * 获取best_result_return参数
     *
     * @return bestResultReturn
     */
    public static boolean isBestResultReturn() {
        return bestResultReturn;
    }

    /**
     * 设置best_result_return参数，默认false
     *
     * @param bestResultReturn
     */
    public static void setBestResultReturn(boolean bestResultReturn) {
        AsrOnlineEngineParams.bestResultReturn = bestResultReturn;
    }

    /**
     * 获取自定义云端配置 如果该字符串不为空，就将该字符串拼接到设置参数字符串尾部
     *
     * @return 自定义云端配置
     */
    public static String getSelfEngineParams() {
        return selfEngineParams;
    }

    /**
     * 设置自定义云端配置 如果该字符串不为空，就将该字符串拼接到设置参数字符串尾部
     *
     * @param selfEngineParams 自定义云端配置
     */
    public static void setSelfEngineParams(String selfEngineParams) {
        AsrOnlineEngineParams.selfEngineParams = selfEngineParams;
    }

    /**
     * 拼接asr云端请求参数
     *
     * @return asr云端请求参数
     */
    public static String toParamString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only the first pair has no leading ";", and every later append starts with ";", so the
        // string has no leading or trailing separator. Values are inserted without escaping, so a
        // value containing ";" or "=" changes how the string splits.
        stringBuilder.append("audioCodec=" + audioCodec);

        stringBuilder.append(";audioFormat=" + audioFormat);

        stringBuilder.append(";modelType=" + modelType);

        // Both conditions must hold. For example, oneshot=true, version 2 and key "k" give
        // ";oneshot=true;oneshot_version=2.0;oneshot_key=k;oneshot_vad_time=<front time>". With
        // oneshot=true and version 1 you get only ";oneshot=false".
        if (oneshot && oneShotVersion == 2) {
            stringBuilder.append(";oneshot=" + oneshot);
            // The version is written as the literal text "2.0", not taken from oneShotVersion.
            stringBuilder.append(";oneshot_version=2.0");
            stringBuilder.append(";oneshot_key=" + oneshotKey);
            // Read from AsrParams each time the string is built. In this branch the same front
            // time appears twice, here and again as start_sil.
            stringBuilder.append(";oneshot_vad_time=" + AsrParams.getVadFrontTime());
        } else {
            stringBuilder.append(";oneshot=false");
        }

        stringBuilder.append(";productLine=" + productLine);

        stringBuilder.append(";sampleRate=" + sampleRate);

        stringBuilder.append(";serverVad=" + serverVad);

        // start_sil and vad_time are always written, using the front and back VAD times read from
        // AsrParams at call time.
        stringBuilder.append(";start_sil=" + AsrParams.getVadFrontTime());
        stringBuilder.append(";vad_time=" + AsrParams.getVadBackTime());

        stringBuilder.append(";textFormat=" + textFormat);

        stringBuilder.append(";variable=" + variable);

        stringBuilder.append(";voiceField=" + voiceField);

        stringBuilder.append(";lang=" + lang);

        stringBuilder.append(";punctuated=" + punctuated);

        stringBuilder.append(";punctuated_type=" + punctuatedType);

        stringBuilder.append(";best_result_return=" + bestResultReturn);

        stringBuilder.append(";false_alarm=" + falseAlarm);

        stringBuilder.append(";confidence_measure=" + confidenceMeasure);

        stringBuilder.append(";threshold=" + confidenceThreshold);

        stringBuilder.append(";ret_time_point=" + retTimePoint);

        stringBuilder.append(";domains_penalty=" + domainsPenalty);

        // A null or empty value adds nothing. Otherwise the value goes in raw after ";". For
        // example, "lang=en" gives "...;domains_penalty=0;lang=en", so lang appears twice; which
        // one the server uses is not decided here.
        if (!TextUtils.isEmpty(selfEngineParams)) {
            stringBuilder.append(";" + selfEngineParams);
        }

        return stringBuilder.toString();
    }
}
