/*
 * Carries one protocol number as a custom packet. The codec writes it as a single VarInt and reads
 * it back through the buffer constructor, and TYPE binds the payload to the Protocol.HELLO id.
 */
package com.calnotra.voxyworldgenv3.network.payload;

import com.calnotra.voxyworldgenv3.network.Protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Handshake payload carrying a protocol version.
 */
public record HelloPayload(int protocol) implements CustomPacketPayload {

    public static final Type<HelloPayload> TYPE = new Type<>(Protocol.HELLO);

    public static final StreamCodec<FriendlyByteBuf, HelloPayload> CODEC = CustomPacketPayload.codec(
        (payload, buf) -> payload.write(buf),
        buf -> new HelloPayload(buf));

    /**
     * Decoding counterpart of write; it must read exactly the one VarInt that write emits.
     */
    public HelloPayload(FriendlyByteBuf buf) {
        this(buf.readVarInt());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(this.protocol);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
