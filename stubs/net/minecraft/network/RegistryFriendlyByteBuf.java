// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf made with a RegistryAccess (the stand-in's
// registries are global, so the buffer needs none of it).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess access) {
        // The access is not stored, whereas the game's buffer keeps it for registryAccess().
        super(source);
    }
}
