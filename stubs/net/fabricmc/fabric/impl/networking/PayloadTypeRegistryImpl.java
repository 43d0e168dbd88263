// Stand-in for Fabric API's payload registry implementation: per direction, the codecs, the receiving side's
// handlers, and the encoding of a payload to bytes (id, then body) and back.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
    public static final PayloadTypeRegistryImpl CLIENTBOUND = new PayloadTypeRegistryImpl("clientbound");
    public static final PayloadTypeRegistryImpl SERVERBOUND = new PayloadTypeRegistryImpl("serverbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new ConcurrentHashMap<>();
    private final Map<Identifier, Object> receivers = new ConcurrentHashMap<>();

    private PayloadTypeRegistryImpl(String direction) {
        this.direction = direction;
    }

    @Override
    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered for " + direction + " play");
        }
        return new CustomPacketPayload.TypeAndCodec<>(type, codec);
    }

    /** Binds the receiving side's handler; the type must be registered for this direction. False if one is bound already. */
    public boolean registerReceiver(CustomPacketPayload.Type<?> type, Object handler) {
        if (!codecs.containsKey(type.id())) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id() + ": no " + direction + " payload type registered");
        }
        return receivers.putIfAbsent(type.id(), handler) == null;
    }

    public Object receiver(Identifier id) {
        return receivers.get(id);
    }

    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload, RegistryAccess access) {
        Identifier id = payload.type().id();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        buf.writeUtf(id.toString());
        ((StreamEncoder<RegistryFriendlyByteBuf, CustomPacketPayload>) codec(id)).encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    public CustomPacketPayload decode(byte[] bytes, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), access);
        Identifier id = Identifier.parse(buf.readUtf());
        // A missing codec throws here; the game reads an unknown id as a DiscardedPayload and
        // ignores it.
        CustomPacketPayload payload = (CustomPacketPayload) codec(id).decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than expected, " + buf.readableBytes() + " bytes extra");
        }
        return payload;
    }

    private StreamCodec<? super RegistryFriendlyByteBuf, ?> codec(Identifier id) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for " + direction + " play");
        }
        return codec;
    }
}
