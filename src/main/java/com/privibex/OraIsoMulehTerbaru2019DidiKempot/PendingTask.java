/*
 * Declares no methods of its own. It only nests StatusListener, which receives a uri together with
 * its new CacheState.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * A service that carries out cache work and reports each item's status change.
 */
public interface PendingTask {
    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheState state);
    }
}
