// Stand-in for Minecraft's ServerPlayer: a connected player with a UUID, name, level, position and op level.
package net.minecraft.server.level;

import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final NameAndId nameAndId;
    private final boolean op;
    private volatile ServerLevel level;
    private volatile double x, y, z;
    private volatile boolean disconnected;

    /** Starts at the level's respawn position; joins the server through MinecraftServer.connect. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID id, boolean op) {
        this.server = server;
        this.level = level;
        this.nameAndId = new NameAndId(id, name);
        this.op = op;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        BlockPos spawn = level.getRespawnData().pos();
        x = spawn.getX() + 0.5;
        y = spawn.getY();
        z = spawn.getZ() + 0.5;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public UUID getUUID() {
        return nameAndId.id();
    }

    public Component getName() {
        return Component.literal(nameAndId.name());
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** Op level: 4 for an op, 0 otherwise. */
    public int permissionLevel() {
        // Minecraft takes the level from the player's op list entry, which can be 1 to 4; in this
        // stub an op is always 4.
        return op ? 4 : 0;
    }

    public PermissionSet permissions() {
        return this::permissionLevel;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** Set by MinecraftServer.disconnect before DISCONNECT fires. */
    public void markDisconnected() {
        disconnected = true;
    }

    /** Moves to the middle of that chunk in the current level. */
    public void teleportTo(int chunkX, int chunkZ) {
        x = (chunkX << 4) + 8.5;
        z = (chunkZ << 4) + 8.5;
    }

    /** Server thread: moves to the same x/z in the destination level and fires AFTER_PLAYER_CHANGE_LEVEL. */
    public void changeDimension(ServerLevel destination) {
        ServerLevel origin = level;
        if (origin == destination) {
            return;
        }
        // Minecraft's changeDimension also places the player in the destination and resyncs the
        // client; here only the level reference changes, keeping the position, before the event
        // fires.
        level = destination;
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, destination);
    }
}
