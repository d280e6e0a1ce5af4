/*
 * Wraps one native online recognition client handle and runs at most one recognition session on it
 * at a time. init creates the handle from the configured server address and port. When that
 * succeeds, init records a memo describing the audio source and requests a device token. Each
 * startAsr builds a new OnlineAsrThread that shares the handle, and stopAsr or cancelAsr ends that
 * session and clears the reference so another start is allowed. The expected order is init, then
 * startAsr, then stopAsr or cancelAsr, with release last.
 */
package com.altemex.sdk.asr.online;

import cn.gardario.asr.JniUscClient;

import com.altemex.device.DeviceHttpUtils;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.audiosource.JniAudioSource;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.utils.SdkLogMgr;

public class AltemexOnlineEngine {
    private JniUscClient juc = new JniUscClient();
    /**
     * Zero means no native client exists; startAsr refuses to run and release skips destroyNative
     * while it is zero.
     */
    private long onlineHandle = 0;
    /**
     * Non-null while a session is active, which is how startAsr rejects a second start until stop
     * or cancel clears it.
     */
    private OnlineAsrThread onlineAsrThread = null;

    public boolean init(IAudioSource audioSource) {
        this.onlineHandle = this.juc.createNative(AsrOnlineParams.getTrAddress(), AsrOnlineParams.getTrPort());
        if (this.onlineHandle != 0) {
            String memo;
            // The memo depends on the source: a JniAudioSource gives "ssp:" plus its board
            // version, any other source gives its simple class name, and a null source gives
            // "androidRecord".
            if (audioSource != null && (audioSource instanceof JniAudioSource)) {
                memo = "ssp:" + audioSource.get4MicBoardVersion();
                SdkLogMgr.d("ssp memo:" + memo);
            } else if (audioSource != null) {
                memo = audioSource.getClass().getSimpleName();
            } else {
                memo = "androidRecord";
            }
            DeviceHttpUtils.setMemo(memo);
            DeviceHttpUtils.getDeviceToken();
        }
        return this.onlineHandle != 0;
    }

    public boolean startAsr(AltemexRecordThread altemexRecordThread, boolean oneShot) {
        SdkLogMgr.d("startAsr");
        if (this.onlineAsrThread != null) {
            SdkLogMgr.d("double startAsr");
            return false;
        } else if (this.onlineHandle == 0) {
            return false;
        } else {
            this.onlineAsrThread = new OnlineAsrThread(this.juc, this.onlineHandle, oneShot);
            return this.onlineAsrThread.startAsr(altemexRecordThread);
        }
    }

    public void cancelAsr() {
        SdkLogMgr.d("cancelAsr");
        if (this.onlineAsrThread != null) {
            try {
                try {
                    this.onlineAsrThread.cancelAsr();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Cleared in finally even if cancelling throws, so the engine can still start a
                // new session afterwards.
                this.onlineAsrThread = null;
            }
        }
    }

    public void stopAsr() {
        SdkLogMgr.d("stopAsr");
        if (this.onlineAsrThread != null) {
            try {
                try {
                    this.onlineAsrThread.stopAsr();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Cleared even on failure, for the same reason as in cancelAsr.
                this.onlineAsrThread = null;
            }
        }
    }

    public void release() {
        // The session is cancelled first so its thread stops using the handle before the handle is
        // destroyed.
        cancelAsr();
        try {
            try {
                if (this.onlineHandle != 0) {
                    this.juc.destroyNative(this.onlineHandle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Reset in finally so a failed destroy still leaves the engine reporting no handle.
            this.onlineHandle = 0;
        }
    }
}
