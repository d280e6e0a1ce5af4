package com.altemex.sdk.asr.param;

/**
 * Same constants as AltemexAsrInitMode; AsrParams starts with ONLINE.
 */
public enum AltemexAsrMode {
    MIX, ONLINE, OFFLINE
}
