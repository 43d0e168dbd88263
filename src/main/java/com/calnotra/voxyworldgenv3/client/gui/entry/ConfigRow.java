package com.calnotra.voxyworldgenv3.client.gui.entry;

import net.minecraft.client.gui.components.ContainerObjectSelectionList;

/**
 * Base type for configuration-menu rows. Rows either edit a {@link ConfigEntry} value
 * or are display-only.
 */
public abstract class ConfigRow extends ContainerObjectSelectionList.Entry<ConfigRow> {

    /** Whether this row's value differs from what the screen opened with. Defaults to
     * {@code false} for display-only rows. */
    public boolean isChanged() {
        // ConfigEntry overrides this to compare the live value with the one captured at
        // construction.
        return false;
    }

    /** Enables or disables this row's controls as a group. No-op for display-only rows. */
    public void setEditable(boolean value) {
    }
}
