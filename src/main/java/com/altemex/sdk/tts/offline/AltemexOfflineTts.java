/*
 * Drives offline synthesis through a YzsTts engine held as two native handles: a base built from
 * the front and back model files, and a synthesis handle created from that base. Each playTts
 * cancels the running OfflineTtsThread and starts a new one with the synthesis handle and the
 * current audio track, so at most one synthesis runs at a time. Both handles must be nonzero
 * before playTts does anything.
 */
package com.altemex.sdk.tts.offline;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.tts.offline.lib.YzsTts;

import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class AltemexOfflineTts {

	private static final String TAG = "AltemexOfflineTts";

	private YzsTts yzsTts;
	private long baseHandle = 0;
	private long ttsHandle = 0;
	private Context context;
	private OfflineTtsThread offlineTtsThread;

	private IAudioTrack audioTrack;

	/**
	 * 合成工具是否就绪
	 * 
	 * @return 是否就绪
	 */
	private boolean isInit() {
		return baseHandle != 0 && ttsHandle != 0;
	}

	/**
	 * 合成类库构造函数，实例化后必须调用init方法
	 * 
	 * @param context
	 *            上下文
	 * @param audioTrack
	 *            音频输出
	 */
	public AltemexOfflineTts(Context context, IAudioTrack audioTrack) {
		this.context = context.getApplicationContext();
		this.audioTrack = audioTrack;
		yzsTts = new YzsTts();
	}

	public void setAudioTrack(IAudioTrack audioTrack) {
		this.audioTrack = audioTrack;
	}

	/**
	 * 离线合成初始化
	 * 
	 * @return
	 */
	public boolean init() {
		if (isInit()) {
			return true;
		}
		SdkLogMgr.d(TAG,"tts init start");
		// Frees a base left by an earlier init whose synthesis handle failed.
		release();
		baseHandle = yzsTts.createbase(context, TtsParams.getTtsFrontModel(), TtsParams.getTtsBackModel(), "", "");
		String ttsEngineInfo = yzsTts.getCheckInfo(null);
		SdkLogMgr.d(TAG,"ttsEngineInfo:" + ttsEngineInfo);
		SdkLogMgr.d(TAG,"tts init baseHandle:" + baseHandle);
		// A zero base means the models failed to load. In that case no synthesis handle is created
		// and init returns false.
		if (baseHandle != 0) {
			ttsHandle = yzsTts.create(baseHandle);
			SdkLogMgr.d(TAG,"tts init ttsHandle:" + ttsHandle);
			return ttsHandle != 0;
		}
		return false;
	}

	/**
	 * 将文字合成语音
	 * 
	 * @param text
	 *            合成文字
	 */
	public void playTts(String text) {
		if (!isInit()) {
			return;
		}
		SdkLogMgr.d(TAG,"playTts:"+text);
		if(TextUtils.isEmpty(text)){
			return;
		}
		// cancelTts waits for the previous thread to finish, so its samples and end mark never mix
		// into the new text's shared buffer.
		cancelTts();
		offlineTtsThread = new OfflineTtsThread(yzsTts, audioTrack, text, ttsHandle);
		offlineTtsThread.startPlayTts();
	}

	/**
	 * 切换离线合成基本模型
	 * 
	 * @param backModelPath
	 *            基本模型路径
	 * @return 引擎返回的切换结果
	 */
	public int switchTtsModel(String backModelPath) {
		int result = yzsTts.changeSpeaker(ttsHandle, backModelPath);
		SdkLogMgr.d(TAG,"switchTtsModel:"+backModelPath+",result:"+result);
		return result;
	}

	/**
	 * 停止离线合成，合成过程中调用此接口，当前合成会被取消
	 */
	public void cancelTts() {
		SdkLogMgr.d(TAG,"cancelTts");
		if (offlineTtsThread != null) {
			SdkLogMgr.d(TAG,"offlineTtsThread not null");
			offlineTtsThread.stopPlayTts();
			offlineTtsThread = null;
			SdkLogMgr.d(TAG,"offlineTtsThread removeAll start");
			// Drops callbacks the cancelled thread posted but had not yet delivered, such as its
			// play-start event. This also clears any other messages waiting in the shared handler.
			TtsHandler.removeAll();
			SdkLogMgr.d(TAG,"offlineTtsThread removeAll end");
		}
		SdkLogMgr.d(TAG,"cancelTts end");
	}

	/**
	 * 离线合成释放合成资源
	 * 
	 */
	public void release() {
		cancelTts();
		try {
			if (ttsHandle != 0) {
				yzsTts.release(ttsHandle);
			}
			if (baseHandle != 0) {
				yzsTts.releasebase(baseHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Zeroed even if a release call throws, so isInit turns false and a later init
			// rebuilds both handles.
			ttsHandle = 0;
			baseHandle = 0;
		}
	}

}
