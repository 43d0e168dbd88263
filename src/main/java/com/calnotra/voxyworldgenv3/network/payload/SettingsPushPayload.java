/*
 * Carries a whole ServerSettings record under the Protocol.SETTINGS_PUSH id, with no edit flag.
 * Encoding and decoding are left entirely to ServerSettings.write and ServerSettings.read, so both
 * sides must agree on that layout.
 */
package com.calnotra.voxyworldgenv3.network.payload;

import com.calnotra.voxyworldgenv3.config.ServerSettings;
import com.calnotra.voxyworldgenv3.network.Protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Settings push carrying the whole settings record. */
public record SettingsPushPayload(ServerSettings settings) implements CustomPacketPayload {

    public static final Type<SettingsPushPayload> TYPE = new Type<>(Protocol.SETTINGS_PUSH);

    public static final StreamCodec<FriendlyByteBuf, SettingsPushPayload> CODEC = CustomPacketPayload.codec(
        (payload, buf) -> payload.write(buf),
        buf -> new SettingsPushPayload(buf));

    public SettingsPushPayload(FriendlyByteBuf buf) {
        // Unlike SettingsPayload, no boolean follows the settings, so the two payloads cannot
        // share a decoder.
        this(ServerSettings.read(buf));
    }

    public void write(FriendlyByteBuf buf) {
        this.settings.write(buf);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
