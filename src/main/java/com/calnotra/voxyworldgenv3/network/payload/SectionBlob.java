/*
 * Encodes one section of a LodPayload: its y, the state and biome arrays, an optional block light
 * array, and a sky light kind byte that decides whether a sky light array follows. read and write
 * mirror each other field for field, and sizeBytes gives a rough size without encoding.
 */
package com.calnotra.voxyworldgenv3.network.payload;

import net.minecraft.network.FriendlyByteBuf;

/** One 16-block section inside {@link LodPayload}, the composite arrays as-is.
 *  Block light is nullable; sky light is only sent when its kind is data. */
public record SectionBlob(
    int y,
    byte[] states,
    byte[] biomes,
    byte[] blockLight,
    // sky light travels in one of three forms: none, full (no array sent),
    // or the array itself
    int skyKind,
    byte[] skyLight
) {

    public static final int SKY_NONE = 0;
    public static final int SKY_FULL = 1;
    public static final int SKY_DATA = 2;

    public static SectionBlob read(FriendlyByteBuf buf) {
        int y = buf.readVarInt();
        byte[] states = buf.readByteArray();
        byte[] biomes = buf.readByteArray();
        byte[] block = buf.readNullable(b -> b.readByteArray());
        int kind = buf.readByte();
        // Only SKY_DATA is followed by an array; for SKY_NONE and SKY_FULL the sky field comes
        // back null.
        byte[] sky = kind == SKY_DATA ? buf.readByteArray() : null;
        return new SectionBlob(y, states, biomes, block, kind, sky);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(this.y);
        buf.writeByteArray(this.states);
        buf.writeByteArray(this.biomes);
        buf.writeNullable(this.blockLight, (b, data) -> b.writeByteArray(data));
        buf.writeByte(this.skyKind);
        // With SKY_DATA the skyLight array must be non-null, since it is written here with no
        // check.
        if (this.skyKind == SKY_DATA) {
            buf.writeByteArray(this.skyLight);
        }
    }

    /** Wire bytes this section costs (payload sizing estimate). */
    public int sizeBytes() {
        // Sums the array lengths, counting a null array as zero, plus a fixed 6 * 4 = 24 bytes.
        return this.states.length
            + this.biomes.length
            + (this.blockLight != null ? this.blockLight.length : 0)
            + (this.skyLight != null ? this.skyLight.length : 0)
            + 6 * 4;
    }
}
