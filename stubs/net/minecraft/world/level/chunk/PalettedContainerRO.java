// Stand-in for Minecraft's PalettedContainerRO: the read side of a PalettedContainer.
package net.minecraft.world.level.chunk;

import java.util.function.Consumer;
import net.minecraft.network.FriendlyByteBuf;

public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);

    void write(FriendlyByteBuf buf);

    /** Calls consumer once for each distinct value present. */
    void getAll(Consumer<T> consumer);
}
