/*
 * Wraps the native JniAsrFix recognizer for offline use: init copies the model and grammar assets
 * into filePath, starts the native engine on them and, when offline compiling is enabled, opens a
 * user-data compiler handle. Once init is true, startAsr runs one OfflineAsrThread at a time,
 * while setWakeUpWord, loadJsgf and insertVocab change grammars through compileHandle. release
 * cancels recognition, frees the compiler and engine, and resets the state, so init must run again
 * before further use.
 */
package com.altemex.sdk.asr.offline;

import android.content.Context;

import cn.gardario.asrfix.JniAsrFix;

import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.asr.value.AsrOfflineConst;
import com.altemex.sdk.utils.AssetsUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AltemexOfflineEngine {
	private JniAsrFix jniAsrFix = new JniAsrFix();
	private static final String MODEL_FILE_NAME = "asrfix.dat";
	private static final String GRAMMER_FILE_NAME = "grammar.dat";
	/**
	 * Static, so every instance uses the path set by the most recently constructed engine.
	 */
	private static String filePath;
	private Context context;
	/**
	 * Gate checked by every public operation. It becomes true only after native initialization
	 * returns 0, and release resets it.
	 */
	private boolean init = false;
	/**
	 * Non-null while a recognition session exists. It is cleared only by cancelAsr, which blocks a
	 * second startAsr until then.
	 */
	private OfflineAsrThread offlineAsrThread;
	/**
	 * Zero means no compiler is open, and then every compile-based method returns false.
	 */
	private long compileHandle = 0;
	/**
	 * Last wake-up word set that compiled and reloaded successfully, used to skip an identical
	 * recompile.
	 */
	private HashSet<String> wakeUpWords = new HashSet<String>();

	public AltemexOfflineEngine(Context context) {
		this.context = context.getApplicationContext();
		// Ends with a separator so that file names can be appended directly.
		filePath = context.getFilesDir() + File.separator;
		SdkLogMgr.d("filePath:" + filePath);
	}

	public AltemexOfflineEngine(Context context, String modelPath) {
		this.context = context.getApplicationContext();
		// Used as given; file names are appended directly, so it must end with a separator.
		filePath = modelPath;
		SdkLogMgr.d("filePath2:" + filePath);
	}

	/**
	 * Returns true only when both assets copied and native initialization returned 0. A failed or
	 * disabled compiler does not fail init, and an exception yields false.
	 */
	public boolean init() {
		try {
			SdkLogMgr.d("startInit");
			// The copy must come first, because the native engine reads both files from filePath.
			boolean result = copyModelAndGrammer();
			if (result) {
				int optionReturnCode = jniAsrFix.UalOFASetOptionInt(12, 1);
				SdkLogMgr.d("optionReturnCode:" + optionReturnCode);
				int code = jniAsrFix.UalOFAInitialize(filePath, filePath + GRAMMER_FILE_NAME);
				SdkLogMgr.d("UalOFAInitialize:" + code);
				if (code == 0) {
					String version = jniAsrFix.UalOFAGetVersion();
					AsrOfflineParams.setEngineVersion(version);
					int scheme = jniAsrFix.UalOFAGetEncryptionScheme();
					SdkLogMgr.d("UalOFAGetVersion:" + version + ",scheme:" + scheme);
					if (AsrOfflineParams.isUseOfflineCompile()) {
						compileHandle = jniAsrFix.UalOFAInitializeUserDataCompiler(filePath);
						if (compileHandle != 0) {
							int optionReturnCode2 = jniAsrFix.UalOFAGrammarCompilerSetOptionInt(compileHandle, AsrOfflineConst.OFFLINE_ASR_LANGUAGE_OPTION,
									AsrOfflineParams.getAsrOfflineLanguage());
							SdkLogMgr.d("optionReturnCode2:" + optionReturnCode2);
						}
					}
					SdkLogMgr.d("compileHandle:" + compileHandle);
					// Init is marked before the final option call, whose return code is only
					// logged.
					init = true;
					result = true;
					int optionReturnCode2 = jniAsrFix.UalOFASetOptionInt(900, AsrOfflineParams.getAsrBunchFrame());
					SdkLogMgr.d("optionReturnCode2:" + optionReturnCode2);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean copyModelAndGrammer() {
		boolean result = AssetsUtils.copyAssetsFile(context, MODEL_FILE_NAME, filePath + MODEL_FILE_NAME, true);
		if (result) {
			// The grammar is copied only if the model copy succeeded.
			result = AssetsUtils.copyAssetsFile(context, GRAMMER_FILE_NAME, filePath + GRAMMER_FILE_NAME, true);
		}
		return result;
	}

	/**
	 * Returns false when the engine is not initialized or a thread already exists. The field stays
	 * set whatever the thread's startAsr returns, so a new start needs cancelAsr first.
	 */
	public boolean startAsr(AltemexRecordThread altemexRecordThread, boolean wakeUp, String tag, boolean oneShot) {
		SdkLogMgr.d("AltemexOfflineEngine startAsr:" + init);
		if (init) {
			if (offlineAsrThread != null) {
				SdkLogMgr.d("AltemexOfflineEngine double startAsr");
				return false;
			}
			offlineAsrThread = new OfflineAsrThread(jniAsrFix,oneShot);
			return offlineAsrThread.startAsr(wakeUp, tag, altemexRecordThread);
		}
		return false;
	}

	public void cancelAsr() {
		SdkLogMgr.d("AltemexOfflineEngine cancelAsr:" + init);
		if (init) {
			try {
				if (offlineAsrThread != null) {
					offlineAsrThread.cancelAsr();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared even when cancelling throws, so a later startAsr is allowed again.
				offlineAsrThread = null;
			}
		}
	}

	/**
	 * An equal set returns true before any native call, even when the engine is not initialized.
	 * For example, a stored set {a,b} and a new set {b,a} have equal sizes and containsAll holds.
	 * The stored set is replaced only when both compile and reload return 0, so a failed attempt
	 * keeps the old words.
	 */
	public boolean setWakeUpWord(HashSet<String> wakeUpWords) {
		SdkLogMgr.d("setWakeUpWord:" + Arrays.asList(wakeUpWords) + ",init:" + init + ",compileHandle:" + compileHandle);
		if (this.wakeUpWords.size() == wakeUpWords.size() && this.wakeUpWords.containsAll(wakeUpWords)) {
			SdkLogMgr.d("setWakeUpWord same wake up words");
			return true;
		}
		if (init && compileHandle != 0) {
			// Compiles a JSGF built from the words over the grammar file, then reloads that file
			// into the running engine.
			int ret = jniAsrFix.UalOFACompileUserData(compileHandle, AsrOfflineConst.getWakeJsgf(wakeUpWords), "", filePath + GRAMMER_FILE_NAME);
			int ret2 = jniAsrFix.UalOFAReLoadGrammar(filePath + GRAMMER_FILE_NAME);
			SdkLogMgr.d("setWakeUpWord ret:" + ret + ",ret2:" + ret2);
			if (ret == 0 && ret2 == 0) {
				this.wakeUpWords.clear();
				this.wakeUpWords.addAll(wakeUpWords);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reloads any grammar file directly and needs no compiler handle.
	 */
	public boolean loadGrammer(String path) {
		SdkLogMgr.d("loadGrammer:" + path + ",init:" + init);
		if (init) {
			int ret = jniAsrFix.UalOFAReLoadGrammar(path);
			SdkLogMgr.d("loadGrammer ret :" + ret);
			return ret == 0;
		}
		return false;
	}

	public boolean loadJsgf(String path) {
		SdkLogMgr.d("loadJsgf:" + path + ",init:" + init);
		if (init) {
			if (compileHandle != 0) {
				SdkLogMgr.d("loadJsgf compileHandle :" + compileHandle);
				// The language option is reapplied before each compile or load.
				int optionReturnCode = jniAsrFix.UalOFAGrammarCompilerSetOptionInt(compileHandle, AsrOfflineConst.OFFLINE_ASR_LANGUAGE_OPTION,
						AsrOfflineParams.getAsrOfflineLanguage());
				SdkLogMgr.d("UalOFAGrammarCompilerSetOptionInt:" + optionReturnCode);
				int ret = jniAsrFix.UalOFALoadCompiledJsgf(compileHandle, path);
				SdkLogMgr.d("loadJsgf ret :" + ret);
				return ret == 0;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Each map entry becomes one tagged block followed by a newline. For example, {"C_keyword":
	 * ["a","b"]} gives "<C_keyword>\na\nb\n</C_keyword>\n". An empty map still sends an empty
	 * string to the compiler.
	 */
	public boolean insertVocab(String tag, Map<String, List<String>> vocabMap) {
		SdkLogMgr.d("insertVocab:" + tag + ",init:" + init + ",compileHandle:" + compileHandle);
		if (init && compileHandle != 0) {
			String vocabContent = "";
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, List<String>> entry : vocabMap.entrySet()) {
				sb.append(getVocabString(entry.getKey(), entry.getValue()) + "\n");
			}
			vocabContent = sb.toString();
			int optionReturnCode = jniAsrFix.UalOFAGrammarCompilerSetOptionInt(compileHandle, AsrOfflineConst.OFFLINE_ASR_LANGUAGE_OPTION,
					AsrOfflineParams.getAsrOfflineLanguage());
			SdkLogMgr.d("UalOFAGrammarCompilerSetOptionInt:" + optionReturnCode);
			int ret = jniAsrFix.UalOFACompileDynamicUserData(compileHandle, vocabContent, tag);
			SdkLogMgr.d("ret:" + ret + ",vocabContent:" + vocabContent);
			return ret == 0;
		}
		return false;
	}

	/**
	 * 通过词条名和匹配词条列表，获取词条文本 如： <C_keyword>
	 * 平台大王
	 * 今天天气不错
	 * 要开心
	 * </C_keyword>
	 */
	private String getVocabString(String tagName, List<String> strList) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<" + tagName + ">").append("\n");
		for (String name : strList) {
			buffer.append(name).append("\n");
		}
		buffer.append("</" + tagName + ">");
		SdkLogMgr.d("getVocabString --> vocab = ", buffer.toString());
		return buffer.toString();
	}

	/**
	 * Returns the internal set itself, so changes made by the caller affect the same-words check.
	 */
	public HashSet<String> getWakeUpWord() {
		return wakeUpWords;
	}

	/**
	 * Order: stop recognition, free the compiler, then the engine. The finally block resets the
	 * handle and flag even if a native call throws.
	 */
	public void release() {
		SdkLogMgr.d("release:" + init);
		if (init) {
			try {
				cancelAsr();
				if (compileHandle != 0) {
					jniAsrFix.UalOFAReleaseUserDataCompiler(compileHandle);
				}
				jniAsrFix.UalOFARelease();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				compileHandle = 0;
				init = false;
			}
		}
	}
}
