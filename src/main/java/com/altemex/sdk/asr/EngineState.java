/*
 * Four states, declared NotInit, Idle, WakeUp, Asr; ordinals follow that order.
 */
package com.altemex.sdk.asr;

// 引擎状态机
public enum EngineState {
    NotInit,
    Idle,
    WakeUp,
    Asr
}
