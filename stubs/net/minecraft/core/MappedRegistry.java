// Stand-in for Minecraft's MappedRegistry: the plain Registry implementation (ids in registration order).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new CopyOnWriteArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byName = new ConcurrentHashMap<>();
    // Identity map, replaced on each add so reads need no lock (registration is rare).
    private volatile Map<T, Integer> ids = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registration stays open for the whole run, whereas the game's MappedRegistry throws once it
     * is frozen after bootstrap.
     */
    @Override
    public synchronized Holder.Reference<T> add(Identifier id, T value) {
        if (byName.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key);
        if (ids.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key + ": " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        Map<T, Integer> copy = new IdentityHashMap<>(ids);
        copy.put(value, byId.size());
        byId.add(holder);
        byName.put(id, holder);
        ids = copy;
        return holder;
    }

    @Override
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        Holder.Reference<T> holder = getHolder(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Identifier getKey(T value) {
        int id = getId(value);
        return id < 0 ? null : byId.get(id).key().identifier();
    }

    @Override
    public Holder.Reference<T> getHolder(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public Holder.Reference<T> getHolder(ResourceKey<T> key) {
        Holder.Reference<T> holder = byName.get(key.identifier());
        return holder != null && holder.key() == key ? holder : null;
    }

    @Override
    public List<Holder.Reference<T>> holders() { return List.copyOf(byId); }
}
