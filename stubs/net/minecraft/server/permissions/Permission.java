// Stand-in for Minecraft's Permission: something a permission set may grant; here a required op level.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface Permission {
    int requiredLevel();
}
