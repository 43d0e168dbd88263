/*
 * Serializes one chunk column's level-of-detail data for a dimension: the dimension id as a
 * string, the chunk x and z, the lowest section y, then a counted list of SectionBlob entries that
 * each encode themselves. The buffer constructor and write must keep this exact field order,
 * because only the encoders themselves mark where one field ends and the next begins.
 */
package com.calnotra.voxyworldgenv3.network.payload;

import com.calnotra.voxyworldgenv3.network.Protocol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** One chunk's LOD: composite section blobs for one dimension. */
public record LodPayload(
    ResourceKey<Level> dimension,
    int x,
    int z,
    int minSectionY,
    List<SectionBlob> sections
) implements CustomPacketPayload {

    public static final Type<LodPayload> TYPE = new Type<>(Protocol.LOD);

    public static final StreamCodec<FriendlyByteBuf, LodPayload> CODEC = CustomPacketPayload.codec(
        (payload, buf) -> payload.write(buf),
        buf -> new LodPayload(buf));

    public LodPayload(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads happen in the same order that
        // write emits the fields.
        this(
            ResourceKey.create(Registries.DIMENSION, Identifier.parse(buf.readUtf())),
            buf.readVarInt(),
            buf.readVarInt(),
            buf.readVarInt(),
            readSections(buf));
    }

    private static List<SectionBlob> readSections(FriendlyByteBuf buf) {
        // A count of zero yields an empty list; each entry is decoded by SectionBlob.read in the
        // order write sent them.
        int count = buf.readVarInt();
        List<SectionBlob> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            out.add(SectionBlob.read(buf));
        }
        return out;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(this.dimension.identifier().toString());
        buf.writeVarInt(this.x);
        buf.writeVarInt(this.z);
        buf.writeVarInt(this.minSectionY);
        buf.writeVarInt(this.sections.size());
        for (SectionBlob s : this.sections) {
            s.write(buf);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
