// Stand-in for Fabric Loader's FabricLoader: config dir and environment type of this process.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * Fabric's also has isModLoaded and more.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getConfigDir();

    EnvType getEnvironmentType();
}
