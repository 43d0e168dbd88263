// Stand-in for Minecraft's LayerLightEventListener: reads one light layer per section.
package net.minecraft.world.level.lighting;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

public interface LayerLightEventListener {
    /** The stored layer, or null when the section has none. */
    DataLayer getDataLayerData(SectionPos pos);
}
