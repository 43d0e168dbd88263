// Stand-in for Minecraft's Registry: values with stable int ids, identifiers and holders.
package net.minecraft.core;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    /** Adds a value under the next free id; throws if the id or value is taken. */
    Holder.Reference<T> add(Identifier id, T value);

    /** -1 when absent. */
    int getId(T value);

    T byId(int id);

    Identifier getKey(T value);

    Holder.Reference<T> getHolder(int id);

    Holder.Reference<T> getHolder(ResourceKey<T> key);

    /** In id order. */
    List<Holder.Reference<T>> holders();
}
