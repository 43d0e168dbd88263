// Stand-in for Minecraft's Permissions: the named permissions the mod checks.
package net.minecraft.server.permissions;

public class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = () -> 2;
}
