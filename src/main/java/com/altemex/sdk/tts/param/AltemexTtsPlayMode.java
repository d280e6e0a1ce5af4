package com.altemex.sdk.tts.param;

/**
 * Selects which engine plays the text. TtsParams defaults to OFFLINE.
 */
public enum  AltemexTtsPlayMode {
	/**在线**/
	ONLINE,
	/**离线**/
	OFFLINE
}
