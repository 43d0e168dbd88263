package com.calnotra.voxyworldgenv3.client.integration;

import com.calnotra.voxyworldgenv3.client.gui.ConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Opens the settings screen from the ModMenu config button. */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // ConfigScreen's constructor takes the parent screen, so it serves as the factory.
        return ConfigScreen::new;
    }
}
