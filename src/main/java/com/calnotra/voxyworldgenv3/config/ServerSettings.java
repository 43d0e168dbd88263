/*
 * Carries the nine server-owned fields between Config and the network. snapshot() copies them from
 * the live ConfigData, write() serialises them to a buffer, and read() rebuilds them on the
 * receiving side in the form Config.applyServer accepts. Because the buffer carries no field
 * names, read and write must keep the same field order and types; enums travel by ordinal and ints
 * as VarInts.
 */
package com.calnotra.voxyworldgenv3.config;

import net.minecraft.network.FriendlyByteBuf;

/** Server-owned settings synced to clients. */
public record ServerSettings(
        boolean enabled,
        EngineMode engine,
        int radius,
        int threads,
        int tileSize,
        int msptLimit,
        LightMode lightMode,
        int ticketInflight,
        int sendPerTick) {
    public static ServerSettings snapshot() {
        // DATA is read once so every field comes from a single published instance.
        ConfigData d = Config.DATA;
        return new ServerSettings(
                d.enabled,
                d.engine,
                d.radius,
                d.threads,
                d.tileSize,
                d.msptLimit,
                d.lightMode,
                d.ticketInflight,
                d.sendPerTick);
    }

    public static ServerSettings read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in component order, matching
        // write().
        return new ServerSettings(
                buf.readBoolean(),
                buf.readEnum(EngineMode.class),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readEnum(LightMode.class),
                buf.readVarInt(),
                buf.readVarInt());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(enabled);
        buf.writeEnum(engine);
        buf.writeVarInt(radius);
        buf.writeVarInt(threads);
        buf.writeVarInt(tileSize);
        buf.writeVarInt(msptLimit);
        buf.writeEnum(lightMode);
        buf.writeVarInt(ticketInflight);
        buf.writeVarInt(sendPerTick);
    }
}
