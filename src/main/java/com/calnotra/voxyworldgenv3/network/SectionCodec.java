/*
 * Packs LodChunk sections into LodPayloads and rebuilds them on receipt. encode writes each
 * section's block state and biome containers with their vanilla network writers into byte arrays,
 * copies its light, and groups the blobs by size. decode reverses one blob into a LodSection. Sky
 * light travels as one of three kinds so a full or absent layer needs no array.
 */
package com.calnotra.voxyworldgenv3.network;

import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.lod.LodSection;
import com.calnotra.voxyworldgenv3.network.payload.LodPayload;
import com.calnotra.voxyworldgenv3.network.payload.SectionBlob;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

/** Vanilla section encoding and decoding in custom payloads. */
public final class SectionCodec {
   private SectionCodec() {
   }

   /** Splits a chunk into payloads of whole sections, each kept under the size budget unless one section alone exceeds it. */
   public static List<LodPayload> encode(RegistryAccess access, LodChunk chunk) {
      List<LodPayload> out = new ArrayList<>();
      List<SectionBlob> batch = new ArrayList<>();
      int batchBytes = 0;

      for (LodSection s : chunk.sections()) {
         SectionBlob blob = encodeSection(access, s);
         int size = blob.sizeBytes();
         // A batch is flushed before a blob that would push it past the budget, but never while
         // empty, so an oversized blob travels alone: sizes 40,000, 30,000 and 70,000 give three
         // payloads.
         if (!batch.isEmpty() && batchBytes + size > Protocol.MAX_PACKET_BYTES) {
            out.add(new LodPayload(chunk.dimension(), chunk.x(), chunk.z(), chunk.minSectionY(), batch));
            batch = new ArrayList<>();
            batchBytes = 0;
         }
         batch.add(blob);
         batchBytes += size;
      }
      // A chunk without sections produces an empty list, so nothing is sent for it.
      if (!batch.isEmpty()) {
         out.add(new LodPayload(chunk.dimension(), chunk.x(), chunk.z(), chunk.minSectionY(), batch));
      }
      return out;
   }

   private static SectionBlob encodeSection(RegistryAccess access, LodSection s) {
      byte[] states = write(access, buf -> s.section().getStates().write(buf));
      byte[] biomes = write(access, buf -> s.section().getBiomes().write(buf));

      byte[] blockLight = null;
      DataLayer block = s.blockLight();
      // Only a layer holding an array is sent; a null or array-less block layer travels as null
      // and decodes as null. The clone keeps later changes to the layer out of the blob.
      if (block != null && !block.isEmpty()) {
         blockLight = block.getData().clone();
      }

      // sky kind: 0 none, 1 full light, 2 light array
      int skyKind = SectionBlob.SKY_NONE;
      byte[] skyLight = null;
      DataLayer sky = s.skyLight();
      // A layer without an array reads as its fill value, so only a zero fill means no sky light.
      if (sky != null && (!sky.isEmpty() || !sky.isDefinitelyFilledWith(0))) {
         // An array-less layer built with fill 15 passes this check and is sent as a kind flag
         // alone; anything else has its array copied.
         if (sky.isDefinitelyFilledWith(15)) {
            skyKind = SectionBlob.SKY_FULL;
         } else {
            skyKind = SectionBlob.SKY_DATA;
            skyLight = sky.getData().clone();
         }
      }

      return new SectionBlob(s.y(), states, biomes, blockLight, skyKind, skyLight);
   }

   private static byte[] write(RegistryAccess access, Writer writer) {
      // The buffer is released in finally once its bytes are copied out, so the returned array
      // does not depend on it.
      ByteBuf raw = Unpooled.buffer();
      try {
         RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, access);
         writer.write(buf);
         // readableBytes is exactly what the writer wrote, since nothing has been read from the
         // fresh buffer yet.
         byte[] bytes = new byte[buf.readableBytes()];
         buf.readBytes(bytes);
         return bytes;
      } finally {
         raw.release();
      }
   }

   /** Rebuilds a section from a blob. */
   public static LodSection decode(RegistryAccess access, PalettedContainerFactory factory, SectionBlob blob) {
      // The wrapped buffers share the blob's arrays and are released in finally after both
      // containers are read.
      ByteBuf statesRaw = Unpooled.wrappedBuffer(blob.states());
      ByteBuf biomesRaw = Unpooled.wrappedBuffer(blob.biomes());
      try {
         // The new section comes from the factory and is then overwritten in place by the two
         // reads below.
         LevelChunkSection section = new LevelChunkSection(factory);
         section.getStates().read(new RegistryFriendlyByteBuf(statesRaw, access));
         ((PalettedContainer<?>) section.getBiomes()).read(new RegistryFriendlyByteBuf(biomesRaw, access));
         // Block counts are not sent; without them the section reads as only air.
         section.recalcBlockCounts();

         // Block light is wrapped as received, or stays null when none was sent.
         DataLayer blockLight = blob.blockLight() != null ? new DataLayer(blob.blockLight()) : null;
         // SKY_NONE and any unknown kind both decode to no sky layer.
         DataLayer skyLight = switch (blob.skyKind()) {
            case SectionBlob.SKY_FULL -> new DataLayer(15);
            case SectionBlob.SKY_DATA -> new DataLayer(blob.skyLight());
            default -> null;
         };
         return new LodSection(blob.y(), section, blockLight, skyLight);
      } finally {
         statesRaw.release();
         biomesRaw.release();
      }
   }

   /**
    * Lets write take a container's write call as a lambda and handle buffer setup and release in
    * one place.
    */
   private interface Writer {
      void write(FriendlyByteBuf buf);
   }
}
