/*
 * Lazily creates one shared instance under the class lock.
 */
package com.tencent.zebra.logic.mgr;

/**
 * Singleton of the camera screen, released when the screen is destroyed so that the next start
 * gets a new one.
 */
public class ModeManager {

    private static ModeManager instance;

    public static synchronized ModeManager getInstance() {
        if (instance == null) {
            instance = new ModeManager();
        }
        return instance;
    }

    public void release() {
        synchronized (ModeManager.class) {
            // Clears the shared slot only when this object still holds it, so releasing a stale
            // instance can't drop a newer one made after it.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
