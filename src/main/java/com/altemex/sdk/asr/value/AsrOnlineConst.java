/*
 * Collects integer option keys for online recognition, string status values, JSON field names for
 * its results and a ready-made error reply. Every member is a static constant, and the private
 * constructor keeps the class from being created.
 */
package com.altemex.sdk.asr.value;

public final class AsrOnlineConst
{
	/** ASR配置选项，是否开启VAD */
	public static final int ASR_OPT_ENABLE_VAD = 0;
	/** ASR配置选项，VAD超时时间 */
	public static final int ASR_OPT_VAD_TIMEOUT = 1;
	/** ASR项目使用的KEY选择选项,对应TR KEY */
	public static final int ASR_OPT_SERVICE_KEY = 9;
	/** ASR 配置选项,用户自己的标识(用户编号) */
	public static final int ASR_OPT_USER_ID = 14;
	/** ASR 配置选项,上层透传JSON格式的参数给引擎 例如:CLASS_UID */
	public static final int ASR_ENGINE_PARAMETER = 34;
	/** ASR 配置选项,识别场景 */
	public static final int RECOGNIZE_SCENE = 1015;
	/** ASR 配置选项,设置OPUS编码器的压缩率 */
	public static final int ASR_OPT_OPUS_COMPRESS_RATIO = 1028;

	/** ASR 配置选项,缓冲数据的状态 */
	public static final int ASR_FEED_BUFFER_STATUS = 60;

	/** ASR 配置选项,缓冲数据的状态是-1的返回结果-null */
	public static final String ASR_FEED_BUFFER_STATUS_NULL = "null";

	/** ASR 配置选项,缓冲数据的状态是0的返回结果-no */
	public static final String ASR_FEED_BUFFER_STATUS_NO = "no";

	/** ASR 配置选项,缓冲数据的状态是1的返回结果-variable */
	public static final String ASR_FEED_BUFFER_STATUS_VARIABLE = "variable";

	/** ASR 配置选项,缓冲数据的状态是2的返回结果-formal */
	public static final String ASR_FEED_BUFFER_STATUS_FORMAL = "formal";

	/** ASR 配置选项,缓冲的数据,包括关键词提交 */
	public static final int ASR_FEED_BUFFER_RESULT = 61;

	/** ASR 配置选项,发送交通导航定制的参数 */
	public static final int ASR_TR_SEND_PARAMS = 201;

	/** 是否开启压缩 */
	public static final int ASR_OPT_PCM_COMPRESS = 6;

	/** 设置deviceToken */
	public static final int ASR_OPT_DEVICE_TOKEN = 207;

	/** SSUP收到的返回结果携带url的 */
	public static final int SSUP_RSP_AUDIO_URL = 21;

	public static final int ASR_CLIENT_SERVER_VAD_STOP = 5;

	public static final int ASR_OPT_UDID = 22;

	/**
	 * The strings from here to RET_TAG are JSON keys or values and must match result text exactly;
	 * ERROR_2040 uses last, asr_recongize, text and retTag as keys and nlu as the retTag value.
	 */
	public static final String ASR_RESULT_TYPE = "type";

	public static final String ASR_RESULT_LAST = "last";

	public static final String ASR_RECONGIZE = "asr_recongize";

	public static final String NLU_TEXT = "text";

	public static final String NLU = "nlu";

	public static final String RET_TAG = "retTag";

	/**
	 * A complete JSON reply marked final with "last": true and "rc": 2. It carries empty text and
	 * an error object whose code is the string "2040", not a number.
	 */
	public static final String ERROR_2040 = "{\n" + "    \"asr_recongize\":\" \",\n" + "    \"rc\":2,\n"
			+ "    \"last\":true,\n" + "    \"returnCode\":0,\n" + "    \"code\":\"ANSWER\",\n"
			+ "    \"retTag\":\"nlu\",\n" + "    \"service\":\"cn.gardario.error\",\n"
			+ "    \"nluProcessTime\":\"0\",\n" + "    \"text\":\"\",\n"
			+ "    \"history\":\"cn.gardario.error\",\n" + "    \"error\":{\n" + "        \"code\":\"2040\",\n"
			+ "        \"message\":\"text参数缺失或无效gmf\"\n" + "    }\n" + "}";

	/**
	 * 在线ASR相关参数选项，对标ASR相关的参数等
	 */
	private AsrOnlineConst()
	{}
}
