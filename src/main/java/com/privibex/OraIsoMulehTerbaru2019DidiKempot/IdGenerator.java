/*
 * Starts at 1 and counts up atomically, so threads calling at the same moment still get distinct
 * values. The counter restarts with the process.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids that differ within one run of the app, such as PendingIntent request codes.
 */
public final class IdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger();

    private IdGenerator() {
    }

    public static int next() {
        return lastId.incrementAndGet();
    }
}
