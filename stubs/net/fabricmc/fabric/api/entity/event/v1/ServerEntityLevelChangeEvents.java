// Stand-in for Fabric API's ServerEntityLevelChangeEvents: fired by ServerPlayer.changeDimension.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityLevelChangeEvents {
    /**
     * Only the player event; Fabric also has AFTER_ENTITY_CHANGE_LEVEL.
     */
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = Event.create(ls -> (player, origin, destination) -> {
        for (AfterPlayerChange l : ls) l.afterChangeLevel(player, origin, destination);
    });

    private ServerEntityLevelChangeEvents() {
    }

    public interface AfterPlayerChange {
        void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }
}
