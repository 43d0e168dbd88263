// Stand-in for Minecraft's PermissionSet: the permissions of a player, from their op level.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    int level();

    default boolean hasPermission(Permission permission) {
        return level() >= permission.requiredLevel();
    }
}
