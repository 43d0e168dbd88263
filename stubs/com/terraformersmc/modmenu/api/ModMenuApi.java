// Stand-in for ModMenu's ModMenuApi: what a mod implements to offer a settings screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory for the mod's settings screen; by default one that gives no screen. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
