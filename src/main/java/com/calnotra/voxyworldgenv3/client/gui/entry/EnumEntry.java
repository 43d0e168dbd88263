/*
 * Enum option row whose button steps through the constants in order, wrapping at the end, and
 * shows each one through the name function. The constructor snapshots the starting value for
 * isChanged, and the fallback drives the default check and reset.
 */
package com.calnotra.voxyworldgenv3.client.gui.entry;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Enum option cycled by its button. */
public final class EnumEntry<E extends Enum<E>> extends ConfigEntry {
    private final E[] values;
    private final Supplier<E> getter;
    private final Consumer<E> setter;
    private final Function<E, Component> name;
    private final E original;
    private final E fallback;
    private final Button button;

    public EnumEntry(Component label, Component tooltip, E[] values, E fallback,
                     Function<E, Component> name, Supplier<E> getter, Consumer<E> setter) {
        super(label, tooltip);
        this.values = values;
        this.getter = getter;
        this.setter = setter;
        this.name = name;
        this.original = getter.get();
        this.fallback = fallback;
        this.button = Button.builder(Component.empty(), btn -> {
            // The ordinal is used as the array index, so values must hold every constant in
            // ordinal order, as E.values() does. Example: with three constants, ordinal 2 wraps to
            // (2 + 1) % 3 = 0.
            setter.accept(values[(getter.get().ordinal() + 1) % values.length]);
            refresh();
        }).width(CONTROL_WIDTH).build();
        bind(this.button);
    }

    @Override
    public boolean isChanged() { return this.getter.get() != this.original; }

    @Override
    protected boolean isDefault() { return this.getter.get() == this.fallback; }

    @Override
    protected void resetToDefault() { this.setter.accept(this.fallback); }

    /**
     * Re-reads the live value, so the label follows resets and outside changes.
     */
    @Override
    protected void syncControl() { this.button.setMessage(this.name.apply(this.getter.get())); }
}
