package com.altemex.sdk.asr;

/**
 * Asr Service Error
 */
public final class AsrError {
    /**
     * Holds error-code constants only; the private constructor blocks instantiation.
     */
    private AsrError() {
    }

    /**
     * 录音错误
     */
    public static final int ASR_ERROR_RECORD = -50000;
}
