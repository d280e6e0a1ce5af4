/*
 * Integer codes for detector output: -1 is what Vad.processData returns without a native handle,
 * and 0 to 4 name the other audio states.
 */
package com.altemex.sdk.asr.vad;

public class VadState
{
	private VadState()
	{}

	public static final int UNI_VAD_STATE_UNDEFINED = -1; //未定义
	public static final int UNI_VAD_STATE_SILENCE = 0; //静音
	public static final int UNI_VAD_STATE_SPEECH = 1; //人声
	public static final int UNI_VAD_STATE_SPEECH_START = 2; //人声开始
	public static final int UNI_VAD_STATE_SPEECH_END = 3; //人声结束
	public static final int UNI_VAD_STATE_TIME_OUT = 4; //人声超时
}
