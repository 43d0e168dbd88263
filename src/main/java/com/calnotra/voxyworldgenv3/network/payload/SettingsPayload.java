/*
 * Sends a ServerSettings record together with a flag saying whether the receiver may edit it.
 * ServerSettings encodes itself first and the flag follows. The buffer constructor reads them in
 * that same order under the Protocol.SETTINGS id.
 */
package com.calnotra.voxyworldgenv3.network.payload;

import com.calnotra.voxyworldgenv3.config.ServerSettings;
import com.calnotra.voxyworldgenv3.network.Protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Settings plus whether the receiver may edit them. */
public record SettingsPayload(ServerSettings settings, boolean canEdit) implements CustomPacketPayload {

    public static final Type<SettingsPayload> TYPE = new Type<>(Protocol.SETTINGS);

    public static final StreamCodec<FriendlyByteBuf, SettingsPayload> CODEC = CustomPacketPayload.codec(
        (payload, buf) -> payload.write(buf),
        buf -> new SettingsPayload(buf));

    public SettingsPayload(FriendlyByteBuf buf) {
        // Argument order matters: the settings are read before the trailing boolean, matching
        // write.
        this(ServerSettings.read(buf), buf.readBoolean());
    }

    public void write(FriendlyByteBuf buf) {
        this.settings.write(buf);
        buf.writeBoolean(this.canEdit);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
