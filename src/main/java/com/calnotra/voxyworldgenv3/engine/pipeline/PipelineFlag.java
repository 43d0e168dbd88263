package com.calnotra.voxyworldgenv3.engine.pipeline;

/**
 * Identifies the threads the pipeline generates on.
 *
 * <p>The flag is thread-local and off unless a pipeline worker raised it.
 */
public final class PipelineFlag {

    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private PipelineFlag() {
    }

    public static boolean active() {
        return ACTIVE.get();
    }

    /**
     * Pool threads are reused, so StageRunner raises this at task start and clears it in finally.
     */
    static void set(boolean value) {
        ACTIVE.set(value);
    }
}
