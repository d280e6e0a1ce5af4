/*
 * Keeps four online recognition settings in static fields: the recognition scene, a server
 * address, a port, and a device token. Each has a plain getter and setter with no validation, and
 * the private constructor blocks instances.
 */
package com.altemex.sdk.asr.param;

/**
 * 在线识别参数配置
 */
public final class AsrOnlineParams {
    /**
     * 识别场景，默认为1
     */
    private static int recognizeScene = 1;

    /**
     * The address and port are stored separately. setTrPort accepts any int, so nothing checks
     * that the port is in range.
     */
    private static String trAddress = "tr.speech-service.example";
    private static int trPort = 80;

    /**
     * Empty until setDeviceToken is called, and the setter also accepts null.
     */
    private static String deviceToken = "";

    private AsrOnlineParams() {
    }

    /**
     * 获取识别场景
     * @return 识别场景
     */
    public static int getRecognizeScene() {
        return recognizeScene;
    }

    /**
     * 设置识别场景
     */
    public static void setRecognizeScene(int recognizeScene) {
        AsrOnlineParams.recognizeScene = recognizeScene;
    }

    public static String getTrAddress() {
        return trAddress;
    }

    public static void setTrAddress(String trAddress) {
        AsrOnlineParams.trAddress = trAddress;
    }

    public static int getTrPort() {
        return trPort;
    }

    public static void setTrPort(int trPort) {
        AsrOnlineParams.trPort = trPort;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String deviceToken) {
        AsrOnlineParams.deviceToken = deviceToken;
    }
}
