/*
 * Names each TTS setting TtsOptionDo accepts; both of its switches map every constant to one field
 * in TtsParams, SdkLogMgr or SdkConfig.
 */
package com.altemex.sdk.tts;

public enum TtsOption
{
	TTS_OPTION_PRINT_LOG,
	TTS_OPTION_PRINT_DEBUG_LOG,
	TTS_OPTION_TR_ADDRESS,
	TTS_INIT_MODE,
	TTS_PLAY_MODE,
	TTS_OPTION_SPEED,
	TTS_OPTION_VOLUME,
	TTS_OPTION_FRONT_MODEL_PATH,
	TTS_OPTION_BACK_MODEL_PATH,
	TTS_OPTION_FRONT_SIL,
	TTS_OPTION_BACK_SIL,
	TTS_OPTION_BUFFER_SIZE,
	TTS_OPTION_BRIGHT,
	TTS_SAMPLE_RATE,
	TTS_OPTION_END_DELAY,
	TTS_OPTION_VOICE_NAME,

	/* 终端标识 */
	TTS_OPTION_DEVICE_UDID,
	/**
	 * 设置是否保存tts
	 */
	TTS_OPTION_SAVE_TTS
}
