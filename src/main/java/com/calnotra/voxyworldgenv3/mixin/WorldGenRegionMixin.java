/*
 * Injects at the start of WorldGenRegion.isOldChunkAround and, while PipelineFlag.active() is
 * true, answers false so generation sees no old chunk nearby and does no blending; when the flag
 * is off the original method runs unchanged.
 */
package com.calnotra.voxyworldgenv3.mixin;

import com.calnotra.voxyworldgenv3.engine.pipeline.PipelineFlag;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Disables chunk blending while the pipeline is active.
 */
@Mixin(WorldGenRegion.class)
public abstract class WorldGenRegionMixin {
   @Inject(method = "isOldChunkAround", at = @At("HEAD"), cancellable = true)
   private void voxygen$skipBlending(ChunkPos pos, int range, CallbackInfoReturnable<Boolean> cir) {
      if (PipelineFlag.active()) {
         // Setting a return value on this cancellable injection ends the method here, before any
         // vanilla check runs.
         cir.setReturnValue(false);
      }
   }
}
