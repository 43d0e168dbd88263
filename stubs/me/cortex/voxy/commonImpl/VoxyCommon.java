// Stand-in for Voxy's VoxyCommon: the running instance (after start()) holding one engine per world.
package me.cortex.voxy.commonImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import me.cortex.voxy.common.world.WorldEngine;

public class VoxyCommon {
    private static volatile VoxyCommon instance;

    private final Map<WorldIdentifier, WorldEngine> engines = new ConcurrentHashMap<>();

    private VoxyCommon() {}

    public static Object getInstance() {
        return instance;
    }

    public static synchronized void start() {
        if (instance == null) {
            instance = new VoxyCommon();
        }
    }

    /** Drops the instance and all its worlds. */
    public static synchronized void stop() {
        instance = null;
    }

    WorldEngine engine(WorldIdentifier id) {
        return engines.computeIfAbsent(id, k -> new WorldEngine());
    }

    /** One line per world: sections holding data and non-empty voxels. */
    public static String report() {
        VoxyCommon common = instance;
        if (common == null) {
            return "voxy is not started";
        }
        if (common.engines.isEmpty()) {
            return "voxy holds no worlds";
        }
        StringBuilder out = new StringBuilder();
        common.engines.entrySet().stream()
            .sorted((a, b) -> a.getKey().toString().compareTo(b.getKey().toString()))
            .forEach(e -> {
                if (!out.isEmpty()) {
                    out.append('\n');
                }
                out.append(e.getKey()).append(": ").append(e.getValue().stats());
            });
        return out.toString();
    }
}
