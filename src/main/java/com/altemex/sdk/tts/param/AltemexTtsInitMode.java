package com.altemex.sdk.tts.param;

/**
 * Selects which engines are initialised. TtsParams defaults to MIX.
 */
public enum AltemexTtsInitMode {
	/**离线和在线引擎都初始化**/
	MIX,
	/**只初始化在线**/
	ONLINE,
	/**只初始化离线**/
	OFFLINE
}
