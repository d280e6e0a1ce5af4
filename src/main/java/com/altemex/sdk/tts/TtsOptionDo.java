/*
 * Routes TTS option reads and writes. setOption casts the Object to the type the target field
 * needs and stores it in TtsParams, SdkLogMgr or SdkConfig, and getOption reads the same fields
 * back, boxed. Both switches cover every TtsOption constant. Failures never leave either method: a
 * wrong type, a null Boolean or Integer, or a bad port is printed and dropped, and getOption then
 * returns null.
 */
package com.altemex.sdk.tts;

import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.tts.param.AltemexTtsInitMode;
import com.altemex.sdk.tts.param.AltemexTtsPlayMode;
import com.altemex.sdk.utils.SdkLogMgr;

public class TtsOptionDo
{

	/**
	 * TTS参数动作类，进行参数获取等动作
	 */
	private TtsOptionDo()
	{}

	/**
	 * 设置参数
	 * 
	 * @param tOption
	 *            参数名
	 * @param value
	 *            参数值
	 */
	@SuppressWarnings("incomplete-switch")
	public static void setOption(TtsOption tOption, Object value)
	{
		// The cast must match exactly: Integer 5 for a Boolean option, or a Long for an Integer
		// option, throws ClassCastException and nothing is stored. A null tOption also ends in the
		// catch, because switching on a null enum throws.
		try
		{
			switch (tOption)
			{
				case TTS_OPTION_PRINT_LOG:
					SdkLogMgr.setDebug((Boolean) value);
					break;
				case TTS_OPTION_PRINT_DEBUG_LOG:
					SdkLogMgr.setDebugPro((Boolean) value);
					break;
				case TTS_OPTION_FRONT_MODEL_PATH:
					TtsParams.setTtsFrontModel((String) value);
					break;
				case TTS_OPTION_BACK_MODEL_PATH:
					TtsParams.setTtsBackModel((String) value);
					break;
				case TTS_INIT_MODE:
					TtsParams.setTtsInitMode((AltemexTtsInitMode) value);
					break;
				case TTS_OPTION_TR_ADDRESS:
					String address = (String) value;
					String[] addressAndPort = address.split(":");
					if (addressAndPort.length == 2)
					{
						TtsParams.setTrAddress(addressAndPort[0]);
						TtsParams.setTrPort(Integer.parseInt(addressAndPort[1]));
					}
					break;
				case TTS_PLAY_MODE:
					TtsParams.setTtsPlayMode((AltemexTtsPlayMode) value);
					break;
				case TTS_OPTION_SPEED:
					TtsParams.setTtsSpeed((Integer) value);
					break;
				case TTS_OPTION_VOLUME:
					TtsParams.setTtsVolume((Integer) value);
					break;
				case TTS_OPTION_BRIGHT:
					TtsParams.setTtsBright((Integer) value);
					break;
				case TTS_OPTION_BUFFER_SIZE:
					TtsParams.setTtsBufferSize((Integer) value);
					break;
				case TTS_OPTION_FRONT_SIL:
					TtsParams.setTtsFrontSil((Integer) value);
					break;
				case TTS_OPTION_BACK_SIL:
					TtsParams.setTtsBackSil((Integer) value);
					break;
				case TTS_SAMPLE_RATE:
					TtsParams.setTtsSampleRate((Integer) value);
					break;
				case TTS_OPTION_END_DELAY:
					TtsParams.setTtsDelay((Integer) value);
					break;
				case TTS_OPTION_VOICE_NAME:
					TtsParams.setTtsVoiceName((String) value);
					break;
				case TTS_OPTION_DEVICE_UDID:
					SdkConfig.setDeviceUdid((String) value);
					break;
				case TTS_OPTION_SAVE_TTS:
					TtsParams.setSaveTts((Boolean) value);
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取参数
	 * 
	 * @param tOption
	 *            参数名
	 * @return 对应参数名的参数值
	 */
	@SuppressWarnings("incomplete-switch")
	public static Object getOption(TtsOption tOption)
	{
		Object value = null;
		try
		{
			switch (tOption)
			{
				case TTS_OPTION_PRINT_LOG:
					value = SdkLogMgr.isDebug();
					break;
				case TTS_OPTION_PRINT_DEBUG_LOG:
					value = SdkLogMgr.isDebugPro();
					break;
				case TTS_OPTION_FRONT_MODEL_PATH:
					value = TtsParams.getTtsFrontModel();
					break;
				case TTS_OPTION_BACK_MODEL_PATH:
					value = TtsParams.getTtsBackModel();
					break;
				case TTS_INIT_MODE:
					value = TtsParams.getTtsInitMode();
					break;
				case TTS_OPTION_TR_ADDRESS:
					// Rebuilt in the same host:port form that setOption splits, so a value read
					// here can be passed back to setOption.
					value = TtsParams.getTrAddress() + ":" + TtsParams.getTrPort();
					break;
				case TTS_PLAY_MODE:
					value = TtsParams.getTtsPlayMode();
					break;
				case TTS_OPTION_SPEED:
					value = TtsParams.getTtsSpeed();
					break;
				case TTS_OPTION_VOLUME:
					value = TtsParams.getTtsVolume();
					break;
				case TTS_OPTION_BRIGHT:
					value = TtsParams.getTtsBright();
					break;
				case TTS_OPTION_BUFFER_SIZE:
					value = TtsParams.getTtsBufferSize();
					break;
				case TTS_OPTION_FRONT_SIL:
					value = TtsParams.getTtsFrontSil();
					break;
				case TTS_OPTION_BACK_SIL:
					value = TtsParams.getTtsBackSil();
					break;
				case TTS_SAMPLE_RATE:
					value = TtsParams.getTtsSampleRate();
					break;
				case TTS_OPTION_END_DELAY:
					value = TtsParams.getTtsDelay();
					break;
				case TTS_OPTION_VOICE_NAME:
					value = TtsParams.getTtsVoiceName();
					break;
				case TTS_OPTION_DEVICE_UDID:
					value = SdkConfig.getDeviceUdid();
					break;
				case TTS_OPTION_SAVE_TTS:
					value = TtsParams.isSaveTts();
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// null means either a failed read or a field that is itself null.
		return value;
	}

}
