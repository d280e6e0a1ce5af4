package com.altemex.sdk.asr.param;

/**
 * Same constants as AltemexAsrMode; AsrParams starts with MIX.
 */
public enum AltemexAsrInitMode {
    MIX, ONLINE, OFFLINE
}
