package com.calnotra.voxyworldgenv3.engine.pipeline;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Runs items across the pool with a hard cap on worker count.
 */
final class StageRunner {

    private final ExecutorService pool;

    /** Set by {@link #abort}, or on interrupt, to stop workers taking further items. */
    private volatile boolean aborted;

    StageRunner(ExecutorService pool) {
        this.pool = pool;
    }

    /**
     * Nothing resets this flag, so once it is set, every later run() returns at once.
     */
    void abort() {
        this.aborted = true;
    }

    /**
     * Runs {@code work} on every item using at most {@code parallel} workers,
     * and blocks until all of them have finished.
     */
    <T> void run(List<T> items, int parallel, Consumer<T> work) {
        int size = items.size();
        // An empty list, or an aborted runner, returns without submitting anything.
        if (size == 0 || aborted) {
            return;
        }
        // Never more workers than items, and at least one. For example, parallel 8 with 3 items
        // gives 3 workers.
        int workers = Math.max(1, Math.min(parallel, size));
        // The shared counter hands each index to exactly one worker.
        AtomicInteger next = new AtomicInteger();
        // Counts workers, not items. Each worker counts down once, in finally.
        CountDownLatch done = new CountDownLatch(workers);
        for (int w = 0; w < workers; w++) {
            try {
                pool.execute(() -> {
                    PipelineFlag.set(true);
                    try {
                        int i;
                        while (!aborted && (i = next.getAndIncrement()) < size) {
                            work.accept(items.get(i));
                        }
                    } catch (Throwable t) {
                        // Logged here so nothing escapes into the pool.
                        VoxyWorldGenV3.LOGGER.error("worker crashed", t);
                    } finally {
                        PipelineFlag.set(false);
                        done.countDown();
                    }
                });
            } catch (RejectedExecutionException e) {
                // A rejected task, as from a pool shut down by stop(), still counts down so
                // await() cannot hang.
                done.countDown();
            }
        }
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                // Keep waiting for the workers, but stop them taking more
                // items, and restore the interrupt once they are done.
                aborted = true;
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
