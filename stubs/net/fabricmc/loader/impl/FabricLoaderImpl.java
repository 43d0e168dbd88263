// Stand-in for Fabric Loader's implementation: settable environment, config dir, and entrypoints read from fabric.mod.json.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /**
     * SERVER until set; Fabric takes the side from how the game was launched.
     */
    private volatile EnvType envType = EnvType.SERVER;
    private volatile Path configDir = Path.of("config").toAbsolutePath();

    private final Set<String> invoked = ConcurrentHashMap.newKeySet();

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public EnvType getEnvironmentType() {
        return envType;
    }

    public void setEnvironmentType(EnvType type) {
        envType = type;
    }

    /** New instances of every entrypoint class listed under {@code key} in each fabric.mod.json on the classpath. */
    public List<Object> entrypoints(String key) {
        // Each call makes new instances; Fabric creates each entrypoint once and returns that same
        // object.
        List<Object> out = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject json;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject points = json.getAsJsonObject("entrypoints");
                if (points == null || !points.has(key)) {
                    continue;
                }
                for (JsonElement e : points.getAsJsonArray(key)) {
                    // an entry is a class name, or an object with "value"
                    String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    out.add(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException ex) {
            throw new RuntimeException("could not load entrypoints '" + key + "'", ex);
        }
        return out;
    }

    public <T> List<T> entrypoints(String key, Class<T> type) {
        return entrypoints(key).stream().map(type::cast).toList();
    }

    /** Creates the entrypoints under key and hands each to init, once per process, as the game loads a mod once. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<T> init) {
        if (invoked.add(key)) {
            entrypoints(key, type).forEach(init);
        }
    }
}
