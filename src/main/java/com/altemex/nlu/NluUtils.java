/*
 * Keeps a one-shot flag. exitMultiRoundDialogue raises it, and takeExitMultiRound reads and clears
 * it in one step under the class lock, so of two callers racing after a raise only one sees true.
 */
package com.altemex.nlu;

/**
 * Multi-round NLU dialogue control: the next online request asks the server to end the dialogue.
 */
public class NluUtils {
    private static boolean exitMultiRound = false;

    private NluUtils() {
    }

    public static synchronized void exitMultiRoundDialogue() {
        exitMultiRound = true;
    }

    /**
     * True once after exitMultiRoundDialogue, then false until it is called again.
     */
    public static synchronized boolean takeExitMultiRound() {
        boolean exit = exitMultiRound;
        exitMultiRound = false;
        return exit;
    }
}
