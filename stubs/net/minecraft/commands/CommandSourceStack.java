// Stand-in for Minecraft's CommandSourceStack: who runs a command (console or player), where, with what
// permission level, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<String> output;

    /** player null = the console; replies are passed to output as plain text. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** The server console: level 4, at the overworld spawn. */
    public static CommandSourceStack console(MinecraftServer server, Consumer<String> output) {
        return new CommandSourceStack(server, null, 4, output);
    }

    /** A player with their op level. */
    public static CommandSourceStack player(ServerPlayer player, Consumer<String> output) {
        return new CommandSourceStack(player.getServer(), player, player.permissionLevel(), output);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Vec3 getPosition() {
        if (player != null) {
            return player.position();
        }
        BlockPos spawn = server.overworld().getRespawnData().pos();
        return new Vec3(spawn.getX(), spawn.getY(), spawn.getZ());
    }

    public ServerLevel getLevel() {
        return player != null ? player.level() : server.overworld();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here. When it is true and admin command feedback is on, the
        // game also relays the message to online operators.
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        // Sent as plain text, whereas the game shows failure text in red.
        output.accept(message.getString());
    }
}
