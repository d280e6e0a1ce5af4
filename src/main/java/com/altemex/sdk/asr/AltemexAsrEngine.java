/*
 * Puts an offline engine, an online engine, an optional VAD and one shared record thread behind a
 * single state machine: NotInit, Idle, WakeUp and Asr. init() builds the engines chosen by the
 * AsrParams init mode and moves to Idle only if every engine it created initialized; until then
 * the start, load and cancel calls return early. Each start or load call first runs cancel(false),
 * which stops engine work but keeps recording, so the record thread that startRecord creates
 * lazily is reused across wake-up and recognition sessions. Only cancel(true), stopAsr(true) and
 * release drop that thread. State changes go through setEngineState, which reports them as
 * AsrHandler events.
 */
package com.altemex.sdk.asr;

import android.content.Context;

import cn.altemex.vpr.AltemexVprEngine;

import com.altemex.context.ContextUtils;
import com.altemex.nlu.NluUtils;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.impl.IAsrResultListener;
import com.altemex.sdk.asr.offline.AltemexOfflineEngine;
import com.altemex.sdk.asr.online.AltemexOnlineEngine;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.asr.vad.Vad;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AltemexAsrEngine {

    private AltemexOnlineEngine altemexOnlineEngine;
    private AltemexOfflineEngine altemexOfflineEngine;
    private Vad vad;
    private IAudioSource audioSource;
    private AltemexRecordThread altemexRecordThread;
    /**
     * Static, so every engine instance shares the one value; each constructor overwrites it, and
     * isCallBackInMainThread reads it without an instance.
     */
    private static boolean callBackInMainThread = true;
    private Context context;

    /**
     * Moves to Idle when init succeeds and back to NotInit in release; isInit only distinguishes
     * NotInit from the rest.
     */
    private EngineState engineState = EngineState.NotInit;

    public static boolean isCallBackInMainThread() {
        return callBackInMainThread;
    }


    /**
     * The event fires on every call, even when the state is unchanged; cancel from Idle announces
     * Idle again. Setting NotInit posts no event.
     */
    public void setEngineState(EngineState engineState) {
        SdkLogMgr.d("setEngineState:"+engineState);
        this.engineState = engineState;
        if(engineState == EngineState.Asr) {
            AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_ENTER_ASR);
        }
        if(engineState == EngineState.WakeUp) {
            AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_ENTER_WAKE_UP);
        }
        if(engineState == EngineState.Idle) {
            AsrHandler.callBackEvent(AsrEvent.ASR_EVENT_ENTER_IDLE);
        }
    }

    /**
     * Both ContextUtils and the field keep the application context rather than the one passed in,
     * so an Activity passed here is not retained.
     */
    public AltemexAsrEngine(Context context, IAudioSource audioSource, boolean callBackInMainThread) {
        ContextUtils.setContext(context.getApplicationContext());
        this.context = context.getApplicationContext();
        this.audioSource = audioSource;
        this.callBackInMainThread = callBackInMainThread;
    }

    public AltemexAsrEngine(Context context, String appKey, String appSecret, IAudioSource audioSource, boolean callBackInMainThread) {
        this(context, audioSource, callBackInMainThread);
        SdkConfig.setAppKey(appKey);
        SdkConfig.setAppSecret(appSecret);
    }

    /**
     * MIX creates both engines, OFFLINE only the offline one and ONLINE only the online one. If
     * init fails, the state stays NotInit and later start calls return false. A VAD failure is
     * only logged and does not change the result.
     */
    public boolean init() {

        SdkLogMgr.d("init mode:"+AsrParams.getInitMode());
        if(AsrParams.getInitMode() == AltemexAsrInitMode.MIX || AsrParams.getInitMode() == AltemexAsrInitMode.OFFLINE) {
            altemexOfflineEngine = new AltemexOfflineEngine(context);
        }
        if(AsrParams.getInitMode() == AltemexAsrInitMode.MIX || AsrParams.getInitMode() == AltemexAsrInitMode.ONLINE) {
            altemexOnlineEngine = new AltemexOnlineEngine();
        }

        boolean isInitSuccess = true;
        if(altemexOfflineEngine != null) {
            // The && short-circuits: if offline init fails, online init is never called.
            isInitSuccess = isInitSuccess && altemexOfflineEngine.init();
        }
        if(altemexOnlineEngine != null) {
            isInitSuccess = isInitSuccess && altemexOnlineEngine.init(audioSource);
        }
        if(isInitSuccess) {
            setEngineState(EngineState.Idle);
        }
        // 初始化vad
        if(AsrParams.isVadEnable()) {
            vad = new Vad(context);
            // On failure vad becomes null, and startRecord hands that null to any record thread it
            // builds afterwards.
            if(!vad.init()) {
                SdkLogMgr.e("vad init fail");
                vad = null;
            }
        }
        return isInitSuccess;
    }

    public void setListener(IAsrResultListener iAsrResultListener) {
        AsrHandler.setResultListener(iAsrResultListener);
    }

    private boolean isInit() {
        return (engineState != EngineState.NotInit);
    }

    private boolean isWakeUp() {
         return engineState == EngineState.WakeUp;
    }

    private boolean isAsr() {
        return engineState == EngineState.Asr;
    }

    private boolean isIdle() {
        return engineState == EngineState.Idle;
    }

    /**
     * Returns true at once if already in WakeUp. Otherwise the cancel(false) call leaves the state
     * Idle, so success depends on an offline engine existing and on recording starting. If the
     * offline start fails, the recorder keeps running and the state stays Idle.
     */
    public synchronized boolean startWakeUp() {
        SdkLogMgr.d("startWakeUp:"+engineState);
        if(!isInit()) return false;
        if(isWakeUp()) return true;
        cancel(false);
        boolean isSuccess = false;
        if(isIdle() && altemexOfflineEngine != null) {
            if(startRecord()){
                // Wake-up sessions mark the record thread true here; startAsr marks it false.
                altemexRecordThread.set4MicWakeUpStatus(true);
                isSuccess = altemexOfflineEngine.startAsr(altemexRecordThread, true, "wakeup", false);
            }else {
                SdkLogMgr.e("startRecord fail");
            }

            if(isSuccess) {
                setEngineState(EngineState.WakeUp);
            }
        }
        SdkLogMgr.d("startWakeUp end:"+isSuccess);
        return isSuccess;
    }

    /**
     * The main words are stored as an option before the total set is checked, so they are kept
     * even when this returns false for a null or empty total set or an uninitialized engine.
     */
    public synchronized boolean setWakeUpWord(HashSet<String> totalWordsSet, HashSet<String> mainWordsSet) {
        if (mainWordsSet != null && mainWordsSet.size() > 0) {
            setOption(AsrOption.ASR_OPTION_MAIN_WAKE_UP_WORDS, Arrays.asList(mainWordsSet.toArray()));
        }
        if(totalWordsSet == null || totalWordsSet.size() == 0) {
            return false;
        }
        if(!isInit()) return false;

        cancel(false);
        if(altemexOfflineEngine != null) {
            return altemexOfflineEngine.setWakeUpWord(totalWordsSet);
        }
        return false;
    }

    /**
     * Null when no offline engine exists, as in ONLINE init mode or after release.
     */
    public synchronized HashSet<String> getWakeUpWord() {
        if(altemexOfflineEngine != null) {
            return altemexOfflineEngine.getWakeUpWord();
        }
        return null;
    }
    /**
     * Like loadJsgf and insertVocab, this cancels the current session first and returns false when
     * there is no offline engine.
     */
    public synchronized boolean loadGrammer(String grammer) {
        SdkLogMgr.d("loadGrammer:"+engineState+",path:"+grammer);
        if(!isInit()) return false;

        cancel(false);
        if(altemexOfflineEngine != null) {
            return altemexOfflineEngine.loadGrammer(grammer);
        }
        return false;
    }

    public synchronized boolean loadJsgf(String jsgf) {
        SdkLogMgr.d("loadJsgf:"+engineState+",path:"+jsgf);
        if(!isInit()) return false;

        cancel(false);
        if(altemexOfflineEngine != null) {
            return altemexOfflineEngine.loadJsgf(jsgf);
        }
        return false;
    }

    public synchronized boolean insertVocab(String id, Map<String, List<String>> classList) {
        SdkLogMgr.d("insertVocab:"+engineState+",tag:"+id);
        if(!isInit())
            return false;
        cancel(false);
        if(altemexOfflineEngine != null) {
            return altemexOfflineEngine.insertVocab(id, classList);
        }
        return false;
    }

    /**
     * In MIX mode both engines read the same record thread. Online starts first, and if it fails
     * the && skips the offline start; if the offline start fails, the online one is cancelled. An
     * engine that the asr mode selects but init did not create is skipped without changing the
     * result.
     */
    public synchronized boolean startAsr(String tag, boolean isContinuousRecognize) {
        SdkLogMgr.d("startAsr:"+engineState+",oneShot:"+isContinuousRecognize+",asrMode:"+AsrParams.getAsrMode());
        if(!isInit()) return false;
        cancel(false);


        boolean isSuccess = true;
        if(startRecord()){
            // Recognition runs with the wake-up status cleared on the shared record thread.
            altemexRecordThread.set4MicWakeUpStatus(false);
            if((AsrParams.getAsrMode() == AltemexAsrMode.MIX || AsrParams.getAsrMode() == AltemexAsrMode.ONLINE)&& altemexOnlineEngine != null) {
                isSuccess = isSuccess && altemexOnlineEngine.startAsr(altemexRecordThread, isContinuousRecognize);
            }
            if((AsrParams.getAsrMode() == AltemexAsrMode.MIX || AsrParams.getAsrMode() == AltemexAsrMode.OFFLINE)&& altemexOfflineEngine != null) {
                isSuccess = isSuccess && altemexOfflineEngine.startAsr(altemexRecordThread, false, tag, isContinuousRecognize);
            }
        }else {
            isSuccess = false;
            SdkLogMgr.e("startRecord fail");
        }
        if(isSuccess) {
            setEngineState(EngineState.Asr);
        }else if(altemexOnlineEngine != null) {
            altemexOnlineEngine.cancelAsr();
        }
        SdkLogMgr.d("startAsr end:"+isSuccess);
        return isSuccess;
    }

    /**
     * Uses an empty tag for the offline start.
     */
    public synchronized boolean startAsr(boolean isContinuousRecognize) {
       return startAsr("" , isContinuousRecognize);
    }

    /**
     * Acts only in Asr with an online engine present; otherwise it returns false and changes
     * nothing, so an offline-only session must end through cancel. The order is: drop buffered
     * audio, optionally close the recorder, stop the online engine and cancel the offline one.
     */
    public synchronized boolean stopAsr(boolean stopRecord) {
        SdkLogMgr.d("stopAsr:"+engineState+",closeRecord:"+stopRecord);
        if(isAsr() && altemexOnlineEngine != null) {
            removeBufferList();
            if (stopRecord) {
                stopRecord();
            }
            if (altemexOnlineEngine != null) {
                altemexOnlineEngine.stopAsr();
            }
            if (altemexOfflineEngine != null) {
                altemexOfflineEngine.cancelAsr();
            }
            setEngineState(EngineState.Idle);

            return true;
        }else {
            return false;
        }
    }

    public synchronized void cancel() {
        cancel(true);
    }

    /**
     * Runs at the start of every start and load call with stopRecord false. AsrHandler.removeAll
     * runs before setEngineState, so the Idle event is posted after the clear.
     */
    public synchronized void cancel(boolean stopRecord) {
        SdkLogMgr.d("cancel:"+stopRecord+",engineState"+engineState);
       if(!isInit()) return;
        if(altemexOfflineEngine != null) {
            altemexOfflineEngine.cancelAsr();
        }
        if(altemexOnlineEngine != null) {
            altemexOnlineEngine.cancelAsr();
        }
        if(stopRecord) {
            stopRecord();
        }
        AsrHandler.removeAll();
        setEngineState(EngineState.Idle);
        SdkLogMgr.d("cancel end");
    }

    /**
     * cancel() here also stops recording. After the engines are released the state returns to
     * NotInit without an event, so init must run again before further use.
     */
    public synchronized void release() {
        cancel();
        if(altemexOnlineEngine != null) {
            altemexOnlineEngine.release();
            altemexOnlineEngine = null;
        }

        if(altemexOfflineEngine != null) {
            altemexOfflineEngine.release();
            altemexOfflineEngine = null;
        }
        setEngineState(EngineState.NotInit);
    }

    /**
     * The audioSource and vad in place when the thread is built are the ones it uses. An existing
     * thread is reported as success without any check. On failure the field stays null, so the
     * next call tries again.
     */
    private boolean startRecord(){
        if(altemexRecordThread == null) {
            altemexRecordThread = new AltemexRecordThread(audioSource, vad);
            boolean issuccess = altemexRecordThread.startRecord();
            SdkLogMgr.d("startRecord:"+issuccess);
            if(!issuccess) altemexRecordThread = null;
            return issuccess;
        }else {
            return true;
        }
    }

    /**
     * Nulling the field makes the next startRecord build a fresh thread.
     */
    private void stopRecord() {
        if(altemexRecordThread != null) {
            altemexRecordThread.stopRecord();
            altemexRecordThread = null;
        }
    }

    // 待处理数据直接清掉
    private void removeBufferList() {
        if(altemexRecordThread != null) {
            altemexRecordThread.removeBufferList();
        }
    }

    /**
     * The DOA result is read live from the record thread, so it is null whenever no recording is
     * active. Every other option comes from AsrOptionDo.
     */
    public Object getOption(AsrOption cerboAsrOption) {
        Object obj = null;
        switch (cerboAsrOption) {
            case ASR_OPTION_DOA_RESULT:
                if (altemexRecordThread != null) {
                    obj = altemexRecordThread.get4MicDoaResult();
                }
                break;
            default:
                obj = AsrOptionDo.getOption(cerboAsrOption);
                break;
        }
        SdkLogMgr.d("getOption:"+cerboAsrOption+",value:"+obj);
        return obj;
    }

    /**
     * Affects only record threads built later; a running thread and the source passed to the
     * online engine in init are unchanged.
     */
    public void setAudioSource(IAudioSource audioSource) {
        this.audioSource = audioSource;
    }

    public IAudioSource getAudioSource() {
        return audioSource;
    }

    /**
     * No state check, so options can be set before init.
     */
    public void setOption(AsrOption cerboAsrOption, Object value) {
        SdkLogMgr.d("setOption:"+cerboAsrOption+",value:"+value);
        AsrOptionDo.setOption(cerboAsrOption, value);
    }

    public void exitMultiRoundDialogue() {
        SdkLogMgr.d("exitMultiRoundDialogue");
        NluUtils.exitMultiRoundDialogue();
    }

    public void setAltemexVprEngine(AltemexVprEngine altemexVprEngine) {
        AsrOfflineParams.setAltemexVprEngine(altemexVprEngine);
    }

}
