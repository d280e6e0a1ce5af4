/*
 * Keeps app credentials and a device UDID in process-wide static fields shared by every caller;
 * deviceUdid stays null until set, and TtsOptionDo reads and writes it through
 * TTS_OPTION_DEVICE_UDID.
 */
package com.altemex.sdk.config;

public class SdkConfig
{

	/**
	 * SDK配置类
	 */
	private SdkConfig()
	{}

	/** 强制激活 */
	public static final boolean FORCE_ACTIVATE = false;

	public static String appKey = "";
	public static String appSecret = "";
	private static String deviceUdid;

	public static String getDeviceUdid()
	{
		return deviceUdid;
	}

	public static void setDeviceUdid(String deviceUdid)
	{
		SdkConfig.deviceUdid = deviceUdid;
	}

	public static String getAppKey()
	{
		return appKey;
	}

	public static String getAppSecret()
	{
		return appSecret;
	}

	public static void setAppKey(String appKey)
	{
		SdkConfig.appKey = appKey;
	}

	public static void setAppSecret(String appSecret)
	{
		SdkConfig.appSecret = appSecret;
	}

}
