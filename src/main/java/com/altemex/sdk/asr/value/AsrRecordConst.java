/*
 * Negative recording status codes -1, -9 and -10; the class only holds constants.
 */
package com.altemex.sdk.asr.value;

public class AsrRecordConst
{
	/**
	 * 录音相关参数选项
	 */
	private AsrRecordConst()
	{}

	public static final int RECORD_ERROR = -1;
	public static final int RECORD_SIZE_WAIT = -9;
	public static final int RECORD_FILE_OVER = -10;
}
