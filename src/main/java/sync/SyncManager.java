/*
 * No code in this class sets instance to anything but null, so getInstance returns null and stop
 * only clears the field again.
 */
package sync;

/**
 * The running background sync, if one was started. Nothing in the app starts one yet, so
 * getInstance gives null until then.
 */
public class SyncManager {

    private static SyncManager instance;

    public static SyncManager getInstance() {
        return instance;
    }

    public void stop() {
        instance = null;
    }
}
