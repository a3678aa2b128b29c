package util;

import java.util.Observable;

public class SyncManager extends Observable {
    private static SyncManager instance = new SyncManager();
    private volatile boolean syncInProgress = false;

    public static SyncManager getInstance() {
        return instance;
    }

    private SyncManager() {
        // Exists only to defeat instantiation.
    }

    // Triggers a sync if one isn't already in progress, and only posts one notification to
    // observers when the sync is completed
    public synchronized void sync(final int arg) {
        if (!syncInProgress) {
            syncInProgress = true;
            // No setChanged precedes this call, so Observable drops it; only the message from the
            // thread reaches observers.
            notifyObservers(new SyncUpdateMessage(3, null));

            new Thread(new Runnable() {
                public void run() {
                    setChanged();
                    notifyObservers(new SyncUpdateMessage(2, arg));
                    // Cleared only after observers are notified, so a sync called from an observer
                    // is ignored.
                    syncInProgress = false;
                }
            }).start();
        }
    }
}
