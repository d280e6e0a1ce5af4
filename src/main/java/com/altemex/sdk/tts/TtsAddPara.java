/*
 * Pushes the current TtsParams values into a native TTS engine. addTtsPara stores the engine and
 * handle in static fields, then applies log level, front and back silence, brightness, speed and
 * volume in that order, each through setOption with its own numeric key. Until a non-null engine
 * and a non-zero handle are stored, every setter does nothing, so a call to setVoiceVolume only
 * takes effect after addTtsPara.
 */
package com.altemex.sdk.tts;

import cn.gardario.tts.offline.lib.YzsTts;

import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class TtsAddPara {
	private static final String TAG = "TtsAddPara";
	private static YzsTts yzsTts;
	private static long ttsHandle;
	private TtsAddPara() {

	}

	/**
	 * 调用tts底层函数设置基本参数和扩展参数
	 *
	 * @param ttsHandle
	 *            tts控制handle
	 */
	public static void addTtsPara(YzsTts yzsTts, long ttsHandle) {
		TtsAddPara.ttsHandle = ttsHandle;
		TtsAddPara.yzsTts = yzsTts;
		setLogLevel(1);
		setFrontSilence(TtsParams.getTtsFrontSil());
		setBackSilence(TtsParams.getTtsBackSil());
		setVoiceBright(TtsParams.getTtsBright());
		setVoiceSpeed(TtsParams.getTtsSpeed());
		setVoiceVolume(TtsParams.getTtsVolume());
	}

	private static void setFrontSilence(int frontSilence) {
		setOption(6, String.valueOf(frontSilence));
	}

	private static void setBackSilence(int backSilence) {
		setOption(7, String.valueOf(backSilence));
	}

	private static void setVoiceBright(int voiceBright) {
		setOption(11, String.valueOf(voiceBright));
	}

	private static void setVoiceSpeed(float speed) {
		// One decimal place, e.g. 1.26f is sent as "1.3"; the decimal mark follows the default
		// locale.
		setOption(1,String.format("%1$.1f",speed));

	}

    public static void setVoiceVolume(float volume) {
		setOption(3, String.format("%1$.1f", volume));
	}

	private static void setLogLevel(int logLevel) {
		setOption(0, String.valueOf(logLevel));
	}

	private static void setOption(int oper, String value) {
		if (yzsTts != null && ttsHandle != 0) {
			int result = yzsTts.setOption(ttsHandle, oper, value);
			SdkLogMgr.d(TAG, "key:" + oper + ",value:" + value + ",result:" + result);
		}
	}

}
