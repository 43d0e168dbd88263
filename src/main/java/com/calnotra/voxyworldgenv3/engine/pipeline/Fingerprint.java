/*
 * Hashes a built LOD column into one long by feeding its dimension name, its position and then,
 * section by section, y, encoded block states and both light layers through a byte-wise
 * xor-then-multiply mix. Each variable-length part is followed by its length, and a missing light
 * layer by a fixed marker, so different splits of the same bytes give different hashes. Equal
 * content in the same section order always gives the same value.
 */
package com.calnotra.voxyworldgenv3.engine.pipeline;

import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.lod.LodSection;

import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.chunk.DataLayer;

/**
 * A 64-bit hash of one built LOD column: dimension, position, and each section's y, block
 * states and light layers. Stable from run to run for the same content.
 */
public final class Fingerprint {

    /**
     * Multiplier applied after each byte is xored into the running hash.
     */
    private static final long PRIME = 0x100000001B3L;

    private Fingerprint() {
    }

    public static long of(LodChunk lod) {
        long h = 0xCBF29CE484222325L;
        h = mix(h, lod.dimension().identifier().toString().getBytes(StandardCharsets.UTF_8));
        h = mix(h, lod.pos());
        for (LodSection s : lod.sections()) {
            h = mix(h, s.y());
            // The states' own byte encoding names each block by id, so it is stable across runs.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            s.section().getStates().write(buf);
            byte[] states = new byte[buf.readableBytes()];
            buf.readBytes(states);
            h = mix(h, states);
            h = mix(h, s.blockLight());
            h = mix(h, s.skyLight());
        }
        return h;
    }

    private static long mix(long h, DataLayer layer) {
        // An absent layer mixes -1 as eight 0xFF bytes, while an empty array mixes only its length
        // 0, so null and empty layers hash apart.
        return layer == null ? mix(h, -1L) : mix(h, layer.getData());
    }

    private static long mix(long h, byte[] bytes) {
        for (byte b : bytes) h = (h ^ (b & 0xFF)) * PRIME;
        // Appending the length keeps part boundaries: states {1,2} followed by a light layer {3}
        // hash differently from {1} followed by {2,3}.
        return mix(h, (long) bytes.length);
    }

    private static long mix(long h, long v) {
        // Feeds all eight bytes of the value, low byte first, so a y of 1 mixes 0x01 and then
        // seven zero bytes.
        for (int i = 0; i < 8; i++, v >>>= 8) h = (h ^ (v & 0xFF)) * PRIME;
        return h;
    }
}
