/*
 * Builds thread factories whose daemon threads all share one priority and are named after the
 * pool, numbered by a counter that belongs to that factory.
 */
package com.calnotra.voxyworldgenv3.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factories for the mod's pools: daemon threads named name-1, name-2, ... at one priority. */
public final class NamedThreads {

    private NamedThreads() {
    }

    public static ThreadFactory factory(String name, int priority) {
        // Each factory has its own counter, so every pool numbers from 1; the atomic increment
        // keeps names distinct when threads are created concurrently.
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM running once the game exits.
            thread.setDaemon(true);
            thread.setPriority(priority);
            return thread;
        };
    }
}
