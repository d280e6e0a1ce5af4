/*
 * Holds process-wide static settings for speech synthesis: server address and port, model names,
 * voice, speed, volume, silences, sample rate, buffer size, init and play modes, and a flag for
 * saving synthesized PCM. Every value is read at the time it is used. AltemexOnlineTts.init reads
 * the address and port once, OnlineTtsThread reads the sample rate and save flag when it is built,
 * and each run reads the engine string. A change therefore affects only later calls. Setters store
 * values as given, with no checks.
 */
package com.altemex.sdk.tts.param;

import com.altemex.sdk.utils.SdkLogMgr;

public class TtsParams {

	/**
	 * Private, so the class is used only through its static members.
	 */
	private TtsParams() {

	}

	private static String trAddress = "tr.example";
	/**
	 * Kept as an int; AltemexOnlineTts.init passes it on as text, so 80 becomes "80".
	 */
	private static int trPort = 80;

	private static String ttsFrontModel;
	private static String ttsBackModel;
	private static int ttsBufferSize = 12000;
	private static int ttsSpeed = 65;
	private static int ttsFrontSil = 50;
	private static int ttsBackSil = 50;
	private static int ttsBright = 70;
	private static int ttsDelay = 300;
	private static int ttsVolume = 50;
	private static String ttsVoiceName = "xiaoli";
	/**
	 * Sent to the engine as sampleRate and also put into the PCM dump file name.
	 */
	private static int ttsSampleRate = 22050;
	/**
	 * Passed to savePcm and closePcm on every chunk and at the end of each run.
	 */
	private static boolean saveTts = false;
	// TTS引擎初始化方式
	private static AltemexTtsInitMode ttsInitMode = AltemexTtsInitMode.MIX;
	// TTS播放方式
	private static AltemexTtsPlayMode ttsPlayMode = AltemexTtsPlayMode.OFFLINE;

	public static boolean isSaveTts() {
		return saveTts;
	}

	public static void setSaveTts(boolean saveTts) {
		TtsParams.saveTts = saveTts;
	}

	public static int getTtsVolume() {
		return ttsVolume;
	}

	public static void setTtsVolume(int ttsVolume) {
		TtsParams.ttsVolume = ttsVolume;
	}

	public static String getTrAddress() {
		return trAddress;
	}

	/**
	 * Read only when AltemexOnlineTts.init creates the handle, so it must be set before init; a
	 * handle that already exists keeps the old server.
	 */
	public static void setTrAddress(String trAddress) {
		TtsParams.trAddress = trAddress;
	}

	public static int getTrPort() {
		return trPort;
	}

	/**
	 * Like the address, it takes effect only at the next init.
	 */
	public static void setTrPort(int trPort) {
		TtsParams.trPort = trPort;
	}

	public static AltemexTtsPlayMode getTtsPlayMode() {
		return ttsPlayMode;
	}

	public static void setTtsPlayMode(AltemexTtsPlayMode ttsPlayMode) {
		TtsParams.ttsPlayMode = ttsPlayMode;
	}

	public static AltemexTtsInitMode getTtsInitMode() {
		return ttsInitMode;
	}

	public static void setTtsInitMode(AltemexTtsInitMode ttsInitMode) {
		TtsParams.ttsInitMode = ttsInitMode;
	}

	public static int getTtsDelay() {
		return ttsDelay;
	}

	public static void setTtsDelay(int ttsDelay) {
		TtsParams.ttsDelay = ttsDelay;
	}

	public static int getTtsBright() {
		return ttsBright;
	}

	public static void setTtsBright(int ttsBright) {
		TtsParams.ttsBright = ttsBright;
	}

	public static String getTtsFrontModel() {
		return ttsFrontModel;
	}

	public static void setTtsFrontModel(String ttsFrontModel) {
		TtsParams.ttsFrontModel = ttsFrontModel;
	}

	public static String getTtsBackModel() {
		return ttsBackModel;
	}

	public static void setTtsBackModel(String ttsBackModel) {
		TtsParams.ttsBackModel = ttsBackModel;
	}

	public static int getTtsBufferSize() {
		return ttsBufferSize;
	}

	public static void setTtsBufferSize(int ttsBufferSize) {
		TtsParams.ttsBufferSize = ttsBufferSize;
	}

	public static int getTtsSpeed() {
		return ttsSpeed;
	}

	public static void setTtsSpeed(int ttsSpeed) {
		TtsParams.ttsSpeed = ttsSpeed;
	}

	public static int getTtsFrontSil() {
		return ttsFrontSil;
	}

	public static void setTtsFrontSil(int ttsFrontSil) {
		TtsParams.ttsFrontSil = ttsFrontSil;
	}

	public static int getTtsBackSil() {
		return ttsBackSil;
	}

	public static void setTtsBackSil(int ttsBackSil) {
		TtsParams.ttsBackSil = ttsBackSil;
	}

	public static String getTtsVoiceName() {
		return ttsVoiceName;
	}

	public static void setTtsVoiceName(String ttsVoiceName) {
		TtsParams.ttsVoiceName = ttsVoiceName;
	}

	public static int getTtsSampleRate() {
		return ttsSampleRate;
	}

	public static void setTtsSampleRate(int ttsSampleRate) {
		TtsParams.ttsSampleRate = ttsSampleRate;
	}

	/**
	 * Builds key=value pairs, each ending with a semicolon, the last included. With the defaults
	 * the result is "spd=65;vol=50;vcn=xiaoli;smt=50;emt=50;sampleRate=22050;".
	 */
	public static String toOnlineEngineParam() {
		StringBuilder ttsOption = new StringBuilder();
		ttsOption.append("spd=").append(TtsParams.getTtsSpeed()).append(";");
		ttsOption.append("vol=").append(TtsParams.getTtsVolume()).append(";");
		ttsOption.append("vcn=").append(TtsParams.getTtsVoiceName()).append(";");
		// smt carries the front silence and emt the back silence.
		ttsOption.append("smt=").append(TtsParams.getTtsFrontSil()).append(";");
		ttsOption.append("emt=").append(TtsParams.getTtsBackSil()).append(";");
		ttsOption.append("sampleRate=").append(TtsParams.getTtsSampleRate()).append(";");
		SdkLogMgr.d("toOnlineEngineParam:" + ttsOption.toString());
		return ttsOption.toString();
	}
}
