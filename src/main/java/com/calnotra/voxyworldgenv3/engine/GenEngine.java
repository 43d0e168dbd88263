package com.calnotra.voxyworldgenv3.engine;

import java.util.List;
import java.util.UUID;

/** One generation strategy. */
public interface GenEngine {

    /** Short stable name shown in logs/status. */
    String name();

    /**
     * Called once right after construction, before any update.
     */
    void start(EngineContext ctx);

    /**
     * Called before a replacement engine starts, and at server stop.
     */
    void stop();

    /** Called once per server tick with the current player targets. */
    void update(List<Target> targets);

    /** Drop any per-player plan for this player. */
    default void forget(UUID id) {
    }

    /** Work currently in flight, for status. */
    int inFlight();

    /** Work currently planned but not yet submitted, for status. */
    int remaining();
}
