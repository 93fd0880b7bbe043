/*
 * Holds one process-wide pair of ints behind a lazily made singleton. setValues replaces both
 * values at once, and reset puts both back to 0, the state in which nothing is waiting.
 */
package com.peltevio.app;

/**
 * The user tab and the tab of a join request waiting to be confirmed, shared by the Explore and
 * Pay pages. A second value above 0 means one is waiting.
 */
public class IntPair {

    private static IntPair instance;

    private int first;
    private int second;

    /**
     * Synchronized so two threads that ask first still share one instance.
     */
    public static synchronized IntPair getInstance() {
        if (instance == null) {
            instance = new IntPair();
        }
        return instance;
    }

    public void setValues(int userTabId, int tabId) {
        first = userTabId;
        second = tabId;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void reset() {
        first = 0;
        second = 0;
    }
}
