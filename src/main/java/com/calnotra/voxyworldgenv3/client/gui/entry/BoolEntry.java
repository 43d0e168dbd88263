/*
 * Yes/No option row whose button flips the value through the setter and then refreshes the label
 * and reset button. The value read at construction is kept to report edits made since the screen
 * opened, while the fallback drives the default check and reset.
 */
package com.calnotra.voxyworldgenv3.client.gui.entry;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** On/off option: the button label is the state itself, green "Yes" or red "No". */
public final class BoolEntry extends ConfigEntry {
    private final BooleanSupplier getter;
    private final Consumer<Boolean> setter;
    private final boolean original;
    private final boolean fallback;
    private final Button button;

    public BoolEntry(Component label, Component tooltip, boolean fallback,
                     BooleanSupplier getter, Consumer<Boolean> setter) {
        super(label, tooltip);
        this.getter = getter;
        this.setter = setter;
        // Read once here; isChanged compares the live value against this snapshot.
        this.original = getter.getAsBoolean();
        this.fallback = fallback;
        this.button = Button.builder(Component.empty(), btn -> {
            // Flips the value read now rather than a cached copy, so changes made elsewhere are
            // respected.
            setter.accept(!getter.getAsBoolean());
            refresh();
        }).width(CONTROL_WIDTH).build();
        // bind calls refresh, which reaches syncControl and uses this.button, so the button must
        // be assigned first.
        bind(this.button);
    }

    @Override
    public boolean isChanged() { return this.getter.getAsBoolean() != this.original; }

    @Override
    protected boolean isDefault() { return this.getter.getAsBoolean() == this.fallback; }

    @Override
    protected void resetToDefault() { this.setter.accept(this.fallback); }

    @Override
    protected void syncControl() {
        boolean on = this.getter.getAsBoolean();
        this.button.setMessage((on ? CommonComponents.GUI_YES : CommonComponents.GUI_NO).copy()
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED));
    }
}
