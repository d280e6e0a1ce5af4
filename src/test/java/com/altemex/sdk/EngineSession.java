/*
 * Base for tests holding one recognizer: subclasses assign engine, and releaseEngine skips tests
 * that never built one.
 */
package com.altemex.sdk;

import com.altemex.sdk.asr.AltemexAsrEngine;

import org.junit.After;

/** A recognizer under test and its callbacks; the engine is released after each test. */
public abstract class EngineSession {
    protected final SdkTestSupport.Events events = new SdkTestSupport.Events();
    protected AltemexAsrEngine engine;

    @After
    public void releaseEngine() {
        if (engine != null) {
            engine.release();
        }
    }
}
