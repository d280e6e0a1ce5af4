/*
 * Integer option keys numbered 0 to 5 for the detector; each constant's own comment gives its unit
 * or meaning, and the class cannot be instantiated.
 */
package com.altemex.sdk.asr.vad;

public class VadOption
{
	private VadOption()
	{}

	public static final int UNI_VAD_OPTION_BACK_SIL = 0; //后端约束静音(单位ms)
	public static final int UNI_VAD_OPTION_SPEECH_MIN_LEN = 1; //语音最小长度(单位ms)
	public static final int UNI_VAD_OPTION_FRONT_SIL = 2; //前端约束静音(单位ms)
	public static final int UNI_VAD_OPTION_SIMPLE_RATE = 3; //采样率
	public static final int UNI_VAD_OPTION_VOICE_RESTRAIN = 4; //是否开启人声抑制
	public static final int UNI_VAD_OPTION_VOICE_RESTRAIN_VALUE = 5; //人声抑制值
}
