/*
 * Runs offline recognition or wake-word detection on its own thread, feeding recorded audio to the
 * native engine one fixed-size chunk at a time. startAsr configures the engine, registers a shared
 * static buffer with the record thread and starts this thread. run pulls chunks from that buffer,
 * or first from a stack in one-shot mode, passes them to UalOFARecognize and, on result codes,
 * hands the text to throwOfflineResult. In wake-up mode every chunk is also appended to two static
 * stacks, from which dealWakeUpLength later cuts the wake-word audio using the engine's utterance
 * timing. cancelAsr clears the run flag, joins, and stops the engine.
 */
package com.altemex.sdk.asr.offline;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.altemex.vpr.VprRegister;
import cn.altemex.vpr.lib.VPRResult;
import cn.gardario.asrfix.JniAsrFix;
import cn.gardario.asrfix.StatusCode;

import com.altemex.file.FileUtils;
import com.altemex.sdk.asr.AsrEvent;
import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.asr.audiosource.DynamicByteStack;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrOnlineEngineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.asr.value.AsrOfflineConst;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;
import com.altemex.upload.UploadWakeUpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 离线识别、离线唤醒管理类
 */
public class OfflineAsrThread extends Thread {
	
	public static final String WAKE_UP_TAG = "wakeup";
	
	/**
	 * Volatile because cancelAsr writes it on the caller's thread while the loop in run reads it.
	 */
	private volatile boolean isRun = false;           // 识别线程运行标志
	private boolean isWakeUp;                         // 是否为唤醒模式
	private boolean oneShot;                          // 是否一次性识别
	
	private JniAsrFix jniAsrFix;                      // asr引擎
	private AltemexRecordThread altemexRecordThread;// 语音数据产生线程
	
	private byte[] audioBuffer;                       // jni识别所需数据
	
	private String offlinePcmName;
	private String tag = "";
	
	// 唤醒相关字段或方法
	private static long lastLowWakeUpTime = 0;
	/**
	 * These static fields are shared by every instance and keep their values between sessions. run
	 * resets only lastMainWakeUpThrowTime.
	 */
	private static long lastMainWakeUpThrowTime = 0;
	private static String lastLowWakeUpWord = "";
	private long dealAudioLength = 0;
	/**
	 * Together with throwResult, this suppresses repeated reports of one wake-up when the engine
	 * returns the same quick code again or then returns its final code.
	 */
	private int lastCode = 0;           // 上次唤醒code
	private boolean throwResult = false;// 是否需要抛出结果
	/**
	 * One static buffer shared by all instances. startAsr clears it and registers it with the
	 * record thread as the audio source, and cancelAsr unregisters it.
	 */
	private static DynamicByteBuffer dynamicByteBuffer = new DynamicByteBuffer(
			320000, false);// 离线语音输入缓存
	private byte[] wakeUpBuffer;
	private byte[] wakeUpBufferLong;
	private int utteranceStartTime = 0;
	private int utteranceEndTime = 0;
	private int utteranceTime = 0;
	private int delayTime = 0;
	private int wakeUpLength = 0;
	private int delayLength = 0;
	private byte[] tempBuffer;
	private boolean getData;
	
	/**
	 * Both stacks have the same capacity and, in wake-up mode, receive the same chunks. Index 1 is
	 * exposed publicly, and index 0 is read by run in one-shot mode.
	 */
	private static List<DynamicByteStack> dynamicByteStackList = new ArrayList<DynamicByteStack>();
	static {
		dynamicByteStackList.add(new DynamicByteStack(320000, false));
		dynamicByteStackList.add(new DynamicByteStack(320000, false));
	}
	public static DynamicByteStack getDynamicByteStack() {
		return dynamicByteStackList.get(1);
	}
	private static DynamicByteStack getDynamicByteStackSelf() {
		return dynamicByteStackList.get(0);
	}
	/**
	 * 处理唤醒长度等相关信息
	 */
	private void dealWakeUpLength() {
		// A nonzero start time marks the slices as already computed. throwOfflineResult resets it
		// to 0 before judging a new wake-up, so the slicing runs at most once per accepted result.
		if (utteranceStartTime != 0 ) {
			return;
		}
		utteranceStartTime = jniAsrFix.getUtteranceStartTime();
		
		utteranceEndTime = jniAsrFix.getUtteranceEndTime();
		utteranceTime = utteranceEndTime - utteranceStartTime;
		// delayTime is the audio fed after the utterance ended. For example, if the fed bytes
		// amount to 3000 ms and the utterance ended at 2600 ms, delayTime is 400 ms.
		delayTime = PcmUtils.pcmLenToTime(dealAudioLength, 16000) - utteranceEndTime;
		
		delayLength = PcmUtils.pcmTimeToLen(delayTime, 16000);
		wakeUpLength = PcmUtils.pcmTimeToLen(utteranceTime, 16000);
		wakeUpBuffer = null;
		wakeUpBufferLong = null;
		for (DynamicByteStack dynamicByteStack : dynamicByteStackList) {
			// Moves start back from the tail by the delay and the utterance length, so it lands on
			// the utterance start. For example, a tail of 100000, a wakeUpLength of 32000 and a
			// delayLength of 12800 give a start of 55200.
			dynamicByteStack.setStart(dynamicByteStack.getTail() - wakeUpLength - delayLength);
			if (wakeUpBuffer == null) {
				// The null checks mean only the first stack is copied. Because both stacks hold
				// the same data, the second stack only has its start moved and, in version 1, its
				// bytes zeroed.
				wakeUpBuffer = dynamicByteStack.copyBuffer(dynamicByteStack.getStart(), wakeUpLength);
				AsrOfflineParams.setWakeUpBuffer(wakeUpBuffer);
				SdkLogMgr.d("wakeUpBuffer:" + wakeUpBuffer);
			}
			
			// 唤醒词前后各多取500ms音频
			if (wakeUpBufferLong == null) {
				// Begins 500 ms before start and adds two 500 ms spans to the length, so this copy
				// covers the wake word with 500 ms of margin on each side.
				wakeUpBufferLong = dynamicByteStack.copyBuffer(dynamicByteStack.getStart() 
						- PcmUtils.pcmTimeToLen(500, 16000),
								wakeUpLength + 2 * PcmUtils.pcmTimeToLen(500, 16000));
				 AsrOfflineParams.setWakeUpBufferLong(wakeUpBufferLong);
				SdkLogMgr.d("wakeUpBufferLong:" + wakeUpBufferLong);
			}
			// For one-shot version 1, the wake word is overwritten with zeros in every stack, so
			// anyone reading the stack later gets silence in its place.
			if (AsrOnlineEngineParams.getOneShotVersion() == 1) {
				dynamicByteStack.memSet((byte) 0, dynamicByteStack.getStart(), wakeUpLength);
			}
		}
		
		SdkLogMgr.d("utteranceStartTime:" + utteranceStartTime + ",utteranceEndTime:"
				+ utteranceEndTime + ",utteranceTime:" + utteranceTime
				+ ",delayTime:" + delayTime
				+ ",isNeedUseVprIdentify:" + AsrParams.isNeedUseVprIdentify());
	}
	/**
	 * 抛出唤醒结果
	 * @param result
	 * @param code
	 */
	private void throwOfflineResult(String result, int code) {
		// In recognition mode, a non-empty result is forwarded as an offline result and an empty
		// one is dropped. No scoring is done.
		if (!isWakeUp()) {// 非唤醒
			if (!TextUtils.isEmpty(result)) {
				AsrHandler.callBackResult(AsrEvent.ASR_EVENT_OFFLINE_RESULT, result);
			}
		} else {// 唤醒
			// A final code that follows a reported quick result clears throwResult and returns, so
			// one spoken wake word is reported only once.
			if (throwResult && (code == lastCode || code == StatusCode.ASR_RECOGNIZER_LAST_RESULT)) {// 已抛出过结果，code与上次一致或为code2时不再重复抛出
				SdkLogMgr.d("return offline result:" + result + ",code:" + code);
				if (code == StatusCode.ASR_RECOGNIZER_LAST_RESULT) {
					throwResult = false;
				}
				return;
			}
			
			SdkLogMgr.d("deal offline result:" + result + ",code:" + code);
			throwResult = false;
			utteranceStartTime = 0;
			
			// The score is expected on the second line. With fewer than two lines nothing is
			// reported, and a score that does not parse is caught by the outer catch.
			String[] resultArray = result.split("\n");
			if (resultArray != null && resultArray.length > 1) {
				try {
					double netWakeUpScore = 0.0;
					double score = Double.parseDouble(resultArray[1]);// 本地返回的分数
					String wakeUpWord = getResult(result);// 从结果中解析出的唤醒词
					boolean scoreStandard = false;
					SdkLogMgr.d("wakeUp Word score:" + wakeUpWord + ",score:" + score
								+",highScore:" + AsrOfflineParams.getWakeUpScoreHigh() + ",middleScore:" + AsrOfflineParams.getWakeUpScore()
								+ ",lowScore:" + AsrOfflineParams.getWakeUpScoreLow()
								+ ",cmdScore:" + AsrOfflineParams.getCmdWakeUpScore()
								+ ",lastLowWakeUpTime:" + lastLowWakeUpTime + ",lastLowWakeUpWord:" + lastLowWakeUpWord
								+ ",lastMainWakeUpThrowTime:" + lastMainWakeUpThrowTime + ",now:" + SystemClock.elapsedRealtime());
					if (wakeUpWord != null) {
						// A word that is not a main wake word is a command word, and it passes on
						// a single threshold.
						if (!AsrOfflineParams.getMainWakeUpWords().contains(wakeUpWord)) {// 命令词唤醒
							if (score >= AsrOfflineParams.getCmdWakeUpScore()) {
								scoreStandard = true;
								SdkLogMgr.d("cmd wakeUp Word score >= cmdWakeUpScore");
							} else {
								SdkLogMgr.d("cmd wakeUp Word score < cmdWakeUpScore");
							}
						} else {// 主唤醒词
							// 高于高阈值的直接唤醒，中间值唤醒加上两次唤醒间隔的判断
							if (score < AsrOfflineParams.getWakeUpScoreLow()) {
								SdkLogMgr.d("wakeUp Word score < wakeUpScoreLow");
							} else if (score >= AsrOfflineParams.getWakeUpScoreHigh()) {
								scoreStandard = true;
								SdkLogMgr.d("wakeUp Word score > wakeUpScoreHigh");
							} else if (score >= AsrOfflineParams.getWakeUpScore()) {
								// 大于中阈值的判断两次唤醒间隔时间
								if (SystemClock.elapsedRealtime() - lastMainWakeUpThrowTime < AsrOfflineParams.getWakeUpSleepTime() * 1000) {
									SdkLogMgr.d("main wakeUp Word score > wakeUpScore and time < " + AsrOfflineParams.getWakeUpSleepTime());
									scoreStandard = true;
								} else {
									SdkLogMgr.d("main wakeUp Word score > wakeUpScore and time > " + AsrOfflineParams.getWakeUpSleepTime());
								}
							}
							// 判断两次时间间隔，时间小于某时长且wakeUpWord一致且分数高于wakeUpScoreLow则允许唤醒
							if (SystemClock.elapsedRealtime() - lastLowWakeUpTime < AsrOfflineParams.getWakeUpInterval() * 1000
									&& wakeUpWord.equals(lastLowWakeUpWord)
									&& score >= AsrOfflineParams.getWakeUpScoreLow()) {
								SdkLogMgr.d("main wakeUp Word score double wake up");
								scoreStandard = true;
							}
							
							// The low-hit time and word change only on a final code or an accepted
							// score, and only when the score is at least the low threshold.
							if (code == StatusCode.ASR_RECOGNIZER_LAST_RESULT || scoreStandard) {// code为2或分数合格时，更新低分时间和低分词
								if (score >= AsrOfflineParams.getWakeUpScoreLow()) {
									SdkLogMgr.d("wakeUp Word score update lastLowWakeUpTime");
									lastLowWakeUpTime = SystemClock.elapsedRealtime();
									lastLowWakeUpWord = wakeUpWord;
								}
							}
							// code为2且主唤醒未通过时，联网校验唤醒词
							if (!scoreStandard && code == StatusCode.ASR_RECOGNIZER_LAST_RESULT && AsrOfflineParams.isOnlineCheckWakeUpWord()) {
								dealWakeUpLength();
								OnlineCheckResult checkResult = OnlineWakeUpCheck.onlineCheckWakeUp(wakeUpBufferLong, wakeUpWord, score);
								if (checkResult != null && checkResult.getRet() != null) {
									try {
										netWakeUpScore = Double.parseDouble(checkResult.getRet().getScore());
										if (netWakeUpScore > AsrOfflineParams.getWakeUpScoreOnline()) {
											scoreStandard = true;
											SdkLogMgr.d("main wakeUp Word score >= wakeUpScoreOnline");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					
					// Quick codes set throwResult, so a later identical quick code or the final
					// code is suppressed. An accepted final code leaves throwResult false.
					if (scoreStandard) {
						if (code == StatusCode.ASR_RECOGNIZER_LAST_RESULT) {
							throwResult = false;
						} else {
							throwResult = true;
						}
						// Only main words refresh this time, which feeds the middle-tier check.
						if (AsrOfflineParams.getMainWakeUpWords().contains(wakeUpWord)) {
							lastMainWakeUpThrowTime = SystemClock.elapsedRealtime();
							SdkLogMgr.d("wakeUp Word score lastMainWakeUpThrowTime:" + lastMainWakeUpThrowTime);
						}
						JSONObject wakeUpResult = new JSONObject();
						wakeUpResult.put("score", score);
						// Stays 0.0 unless the online check ran and its score parsed.
						wakeUpResult.put("netScore", netWakeUpScore);
						wakeUpResult.put("wakeUpResult", wakeUpWord);
						AsrOnlineEngineParams.setOneshotKey(wakeUpWord);
						// Calling this again after the online check does nothing, because the
						// start-time guard already holds.
						dealWakeUpLength();
						
						// Direction-of-arrival uses the utterance length and delay just computed.
						if (altemexRecordThread != null && altemexRecordThread.isNeedDoa()) {
							SdkLogMgr.d("start calc doa");
							altemexRecordThread.set4MicUtteranceTimeLen(utteranceTime);
							altemexRecordThread.set4MicDelayTime(delayTime);
							altemexRecordThread.calc4MicDoaResult();
						}
						
						// Speaker identification runs only for main words. A non-negative result
						// indexes the register list, and a negative one leaves the vprName and
						// vprScore fields out.
						if (AsrParams.isNeedUseVprIdentify() && AsrOfflineParams.getAltemexVprEngine() != null && AsrOfflineParams.getMainWakeUpWords().contains(wakeUpWord)) {
							SdkLogMgr.d("start wakeup vpr");
							VPRResult vprResult = null;
							vprResult = AsrOfflineParams.getAltemexVprEngine().identifyUser(wakeUpBuffer);
							if (vprResult != null && vprResult.getIdentification_result() >= 0) {
								if (AsrParams.isSaveRecord()) {
									String path = PcmUtils.PCM_PATH + "vpr_" + UUID.randomUUID().toString() + ".pcm";
									FileUtils.writeDataToFile(path, wakeUpBuffer);
								}
								int index = vprResult.getIdentification_result();
								VprRegister vprRegister =  AsrOfflineParams.getAltemexVprEngine().getVprRegisterList().get(index);
								String vprName = vprRegister.getName();
								float vprScore = vprResult.getScore();
								wakeUpResult.put("vprName", vprName);
								wakeUpResult.put("vprScore", vprScore);
							}
							SdkLogMgr.d("end wakeup vpr");
						}
						SdkLogMgr.kws("KWS#####offline_result:[wakeup_normal]#####command["
								+ wakeUpWord + "]#####score[" + score + "]#####"
								+ wakeUpResult.toString());
						// Delivery is asynchronous through the handler's looper thread.
						AsrHandler.callBackResult(AsrEvent.ASR_EVENT_WAKEUP_RESULT, wakeUpResult.toString());
						if (AsrParams.isUploadWakeUpWord()) {
							UploadWakeUpUtils.uploadWakeUpWordCache(wakeUpBufferLong, wakeUpWord, score,
									AsrOfflineParams.getEngineVersion());
						}
					} else {
						SdkLogMgr.kws("offline_result:[wakeup_normal]#####command["
								+ wakeUpWord + "]#####score[" + score + "]");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 获取语音识别的结果
	 */
	private String getResult(String result) {
		try {
			// The greedy group spans from the first <s> to the last </s>, and spaces are then
			// removed. For example, "<s> hi there </s>\n0.9" gives "hithere". If there is no
			// match, the result is an empty string.
			String regEx = "<s>(.+)</s>";
		    Pattern pat = Pattern.compile(regEx);
		    Matcher mat = pat.matcher(result);
		    boolean rs = mat.find();
		    if (!rs) {
		    	return "";
		    } else {
		    	return mat.group(1).replace(" ", "");
		    }
		} catch (Exception e) {
			return "";
		}
	}
	
	public OfflineAsrThread(JniAsrFix jniAsrFix, boolean oneShot) {
		this.jniAsrFix = jniAsrFix;
		this.oneShot = oneShot;
		// Every chunk fed to the engine is exactly this length.
		audioBuffer = new byte[AsrParams.getWakeUpBufferSize()];
		this.setPriority(Thread.MAX_PRIORITY);
	}
	@Override
	public void run() {
		super.run();
		int size = 0;
		dealAudioLength = 0;
		// Starting this timer at launch makes middle-tier main-word scores pass during the first
		// sleep window.
		lastMainWakeUpThrowTime = SystemClock.elapsedRealtime();
		SdkLogMgr.d("wakeUp Word score lastMainWakeUpThrowTime run:" + lastMainWakeUpThrowTime);
		while (isRun) {
			getData = false;
			// One-shot mode drains stack 0 until it yields no bytes, then switches to the live
			// buffer for the rest of the run.
			if (oneShot) {
				tempBuffer = audioBuffer;
				size = getDynamicByteStackSelf().getBuffer(tempBuffer,
						tempBuffer.length);
				if (size > 0) {
					getData = true;
				} else {
					oneShot = false;
				}
			} 
			if (!getData) {
				tempBuffer = audioBuffer;
				// The buffer returns true only when it has filled a whole chunk, so size is the
				// full chunk length.
				getData = dynamicByteBuffer.getBuffer(tempBuffer, tempBuffer.length);
				if (getData) {
					size = tempBuffer.length;
				}
			}
			SdkLogMgr.pro("offlineAsrThread:" + getData + ",tempBuffer:" + tempBuffer.length
					+ ",size:" + size
					+ ",head:" + dynamicByteBuffer.getHead() + ",tail:" + dynamicByteBuffer.getTail());
			if (getData) {
				PcmUtils.savePcm(offlinePcmName, tempBuffer, tempBuffer.length, AsrParams.isSaveRecord());
				// 仅唤醒时加入缓存
				if (isWakeUp()) {
					for (DynamicByteStack dynamicByteStack : dynamicByteStackList) {
						dynamicByteStack.addBuffer(tempBuffer, tempBuffer.length);
					}
				}
				int code = jniAsrFix.UalOFARecognize(audioBuffer, audioBuffer.length);
				// The running byte count is what dealWakeUpLength turns into delayTime.
				dealAudioLength += audioBuffer.length;
				if (code == StatusCode.ASR_RECOGNIZER_LAST_RESULT || code == StatusCode.ASR_RECOGNIZER_QUICK_RESULT || code == StatusCode.ASR_RECOGNIZER_QUICK_RESULT2) {
					// In recognition mode, only the final code fetches a result, and quick codes
					// are ignored.
					if (!isWakeUp()) {
						if (code == StatusCode.ASR_RECOGNIZER_LAST_RESULT) {
							String result = jniAsrFix.UalOFAGetResult();
							SdkLogMgr.d("partial_result2:" + result + ",code:" + code);
							throwOfflineResult(result, code);
						}
						continue;
					}
					String result = jniAsrFix.UalOFAGetResult();
					SdkLogMgr.d("partial_result:" + result + ",code:" + code);
					throwOfflineResult(result, code);
					
					// The code is recorded after throwOfflineResult, so that call compares the new
					// code against the previous one.
					if (code == StatusCode.ASR_RECOGNIZER_QUICK_RESULT || code == StatusCode.ASR_RECOGNIZER_QUICK_RESULT2) {// 记录超时码
						lastCode = code;
					}
				}
			} else {
				try {
					// When no chunk is ready, the loop sleeps briefly instead of spinning.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public void cancelAsr() {
		SdkLogMgr.d("offlineAsrThread cancelAsr:" + isRun);
		if (isRun) {
			isRun = false;
			try {
				// Joining waits for the current recognize call to return, so UalOFAStop never runs
				// while recognition is in progress.
				this.join();
				jniAsrFix.UalOFAStop();
				altemexRecordThread.removeRecordBuffer(dynamicByteBuffer);
				PcmUtils.closePcm(offlinePcmName, AsrParams.isSaveRecord());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even if stopping fails. In wake-up mode, any partial chunk left in the
				// buffer is appended to the stacks so they end with the complete recording.
				byte[]  lastBuffer = dynamicByteBuffer.getLastBuffer();
				if (lastBuffer != null && lastBuffer.length > 0) {
					SdkLogMgr.d("lastBuffer:" + lastBuffer.length);
					if (isWakeUp()) {
						for (DynamicByteStack dynamicByteStack : dynamicByteStackList) {
							dynamicByteStack.addBuffer(lastBuffer, lastBuffer.length);
						}
					}
				}
			}
		}
	}
	public boolean startAsr(boolean wakeUp, String tag, AltemexRecordThread altemexRecordThread) {
		this.tag = tag;
		this.isWakeUp = wakeUp;
		this.altemexRecordThread = altemexRecordThread;
		// Clearing before registering keeps audio from an earlier session from being read.
		dynamicByteBuffer.clear();
		altemexRecordThread.addRecordBuffer(dynamicByteBuffer);
		offlinePcmName = StringUtils.getDateStr() + "-" + tag + ".pcm";
		
		// Set before start() so the loop does not exit at once.
		isRun = true;
		int modelId = isWakeUp() ? AsrOfflineParams.getWakeUpModel() : AsrOfflineParams.getAsrModel();
		int languageOption = jniAsrFix.UalOFASetOptionInt(AsrOfflineConst.OFFLINE_ASR_LANGUAGE_OPTION, AsrOfflineParams.getAsrOfflineLanguage());
		SdkLogMgr.d("offlineAsrThread startAsr:" + tag + ",modelId:" + modelId
				+ ",languageOption:" + languageOption);
		SdkLogMgr.d("isOfflineFrontAndBackVoice:" + AsrOfflineParams.isOfflineFrontAndBackVoice());
		if (AsrOfflineParams.isOfflineFrontAndBackVoice()) {
			// Both engine options are set together, to 1 or to 0, following the
			// front-and-back-voice setting.
			jniAsrFix.UalOFASetOptionInt(125, 1);
			jniAsrFix.UalOFASetOptionInt(126, 1);
		} else {
			jniAsrFix.UalOFASetOptionInt(125, 0);
			jniAsrFix.UalOFASetOptionInt(126, 0);
		}
		jniAsrFix.UalOFAStart(tag, modelId);
		// A Thread can be started only once, so each session needs a new instance.
		this.start();
		return true;
	}

	private boolean isWakeUp() {
		return isWakeUp;
	}
}
