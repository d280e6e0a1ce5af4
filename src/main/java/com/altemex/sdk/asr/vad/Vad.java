/*
 * Wraps a native voice-activity detector behind one long handle, 0 meaning not ready. init copies
 * the model asset into the files folder and hands its path to UniVadnn. The other calls forward
 * only while the handle is non-zero, and release sets it back to 0.
 */
package com.altemex.sdk.asr.vad;

import android.content.Context;

import com.altemex.jni.UniVadnn;
import com.altemex.sdk.utils.AssetsUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.File;

public class Vad
{
	private static final String VAD_FILE_NAME = "vadnn.dat";
	private Context context;
	private long handle = 0;
	private String fileFolder;
	private String filePath;
	private static final String TAG = "AltemexVad";

	/**
	 * vad构造函数
	 * 
	 * @param context
	 */
	public Vad(Context context)
	{
		this.context = context.getApplicationContext();
		fileFolder = context.getFilesDir() + File.separator;
	}

	/**
	 * 拷贝vad文件
	 */
	private boolean copyVadFile()
	{
		boolean result = AssetsUtils.copyAssetsFile(context, VAD_FILE_NAME, fileFolder + VAD_FILE_NAME, true);
		if (result)
		{
			filePath = fileFolder + VAD_FILE_NAME;
		}
		SdkLogMgr.d(TAG, "copyVadFile:" + result);
		return result;
	}

	/**
	 * 初始化并加载数据
	 */
	public boolean init()
	{
		SdkLogMgr.d(TAG, "init:" + handle);
		// Already initialized returns true without copying again; a native result of 0 leaves the
		// handle at 0, so a later init retries from the copy.
		if (handle == 0)
		{
			if (copyVadFile())
			{
				handle = UniVadnn.uniVadInit(filePath, context.getApplicationContext());
				return handle != 0;
			}
			return false;
		}
		return true;
	}

	private boolean isInit()
	{
		return handle != 0;
	}

	/**
	 * 处理音频数据流
	 * 
	 * @param data
	 * @return 返回 VadState 中的音频状态
	 */
	public int processData(byte[] data, int start, int len)
	{
		SdkLogMgr.pro(TAG, "processData:" + data.length + ",start:" + start + ",len:" + len);
		if (isInit())
		{
			return UniVadnn.uniVadProcess2(handle, data, start, len);
		}
		// Before init or after release, callers get -1 rather than a detector state.
		return VadState.UNI_VAD_STATE_UNDEFINED;
	}

	/**
	 * 重置Vad
	 */
	public void reset()
	{
		SdkLogMgr.d(TAG, "reset:" + isInit());
		if (isInit())
		{
			UniVadnn.uniVadReset(handle);
		}
	}

	/**
	 * 设置模型参数
	 * 
	 * @param key
	 * @param value
	 */
	public void setOption(int key, Object value)
	{
		if (value == null)
		{
			return;
		}
		if (isInit())
		{
			SdkLogMgr.d(TAG, "setOption:" + key + ",value:" + value);
			// Values go down as text, e.g. Integer 500 is sent as "500".
			UniVadnn.uniVadSetOption(handle, key, value.toString());
		}
	}

	/**
	 * 释放VAD相关资源
	 */
	public void release()
	{
		if (isInit())
		{
			SdkLogMgr.d(TAG, "release:" + handle);
			try
			{
				UniVadnn.uniVadFree(handle);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Zeroed even if freeing throws, so the object never keeps a stale handle and init
				// can create a new one.
				handle = 0;
			}
		}
	}
}
