/*
 * Gives neutral defaults for the 4-mic methods, so a plain source only needs to implement open,
 * read and close. It reports one recorder, no need for DOA, and returns doaResult as stored, 0
 * unless a subclass changes it.
 */
package com.altemex.sdk.asr.audiosource;

public abstract class BaseAudioSource implements IAudioSource{
    protected static final String TAG = "AltemexRecord";
    protected  int doaResult = 0;

    @Override
    public void set4MicWakeUpStatus(boolean wakeup) {
    }

    @Override
    public int set4MicUtteranceTimeLen(int nCycleCountWhenSilent) {
        return  0;
    }

    @Override
    public int set4MicDelayTime(int iTime) {
        return  0;
    }

    @Override
    public String get4MicBoardVersion() {
        return  "";
    }

    @Override
    public int set4MicDebugMode(int iMode) {
        return  0;
    }

    @Override
    public int close4MicAlgorithm(int iCloseWhat) {
        return 0;
    }

    @Override
    public int get4MicDoaResult() {
        return doaResult;
    }

    @Override
    public int set4MicSSLON(int algorithmOffset) {
        return 0;
    }

    @Override
    public int getUniAudioRecorderCount() {
        return 1;
    }

    @Override
    public void calc4MicDoaResult() {

    }

    @Override
    public boolean isNeedDoa() {
        return false;
    }

}
