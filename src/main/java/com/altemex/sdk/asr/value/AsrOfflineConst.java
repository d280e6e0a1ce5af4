/*
 * Builds a JSGF wake-up grammar by swapping the template's single placeholder word for a set of
 * wake words. It also holds the integer code of the offline language option and the codes of its
 * values.
 */
package com.altemex.sdk.asr.value;

import com.altemex.sdk.utils.SdkLogMgr;

import java.util.HashSet;

public class AsrOfflineConst
{
	public static final String WAKE_JSGF = "#JSGF V1.0 utf-8 cn;\n"
			+ "grammar wakeup;\n"
			+ "public <main> = ( \"<s>\" (\n你好魔方\n) \"</s>\" );";

	/**
	 * 用唤醒词列表替换模板中的唤醒词，多个唤醒词以"|"分隔
	 */
	public static String getWakeJsgf(HashSet<String> wakeUpList)
	{
		StringBuilder wakeUpStr = new StringBuilder();
		int size = wakeUpList.size();
		int i = 0;
		// Joins the words with "|" and no trailing bar, e.g. {"a","b"} gives "a|b" in HashSet
		// order, which is not fixed; an empty set yields an empty alternative list.
		for (String wakeUpWord : wakeUpList)
		{
			wakeUpStr.append(wakeUpWord);
			if (i != (size - 1))
			{
				wakeUpStr.append("|");
			}
			i++;
		}
		String wakeUpJsgf = WAKE_JSGF.replace("你好魔方", wakeUpStr);
		SdkLogMgr.d("getWakeJsgf:" + wakeUpJsgf);
		return wakeUpJsgf;
	}

	/**
	 * 离线ASR相关参数选项，对标ASR相关的参数等
	 */
	private AsrOfflineConst()
	{}

	public static final int OFFLINE_ASR_LANGUAGE_OPTION = 800; // 该选项用来控制是***离线识别语言模式***的选项标签，该选项用于增加离线识别的支持语种，具体可以参考值选项
	public static final int OFFLINE_ASR_LANGUAGE_CHINESE = 801; // 该值选项用来控制是***离线识别普通话***的值选项
	public static final int OFFLINE_ASR_LANGUAGE_ENGLISH = 802; // 该值选项用来控制是***离线识别英文***的值选项
	public static final int OFFLINE_ASR_LANGUAGE_CANTONESE = 803; // 该值选项用来控制是***离线识别粤语***的值选项

}
