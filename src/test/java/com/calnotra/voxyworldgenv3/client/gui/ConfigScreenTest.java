/*
 * Drives the settings screen through console lines that click, drag and press keys at fixed GUI
 * coordinates, then reads widget labels and Config.DATA to check the draft, reset, cancel and save
 * paths. A singleplayer run edits the local settings. Runs with --server use the remote path,
 * where the server applies a push and broadcasts it back, and --no-op locks the server tabs. Every
 * coordinate depends on the screen layout, so moving a widget breaks these tests.
 */
package com.calnotra.voxyworldgenv3.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotra.voxyworldgenv3.Game;
import com.calnotra.voxyworldgenv3.client.network.ClientState;
import com.calnotra.voxyworldgenv3.config.Config;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.Test;

/** The settings screen through the client launcher's console lines (positions on the 427x240 GUI). */
class ConfigScreenTest {
    private static final String SETTINGS = "{\"radius\": 8, \"threads\": 2}";

    /** The footer's left button: Cancel, or Discard while anything differs. */
    private static String cancelLabel(Game g) {
        g.client.minecraft.renderToImage(); // the label follows the draft on each frame
        // Only the footer's left button carries one of these two labels, so the first match is
        // that button; orElseThrow fails the test if neither label shows.
        return g.client.minecraft.screen.children().stream().filter(AbstractWidget.class::isInstance)
                .map(w -> ((AbstractWidget) w).getMessage().getString())
                .filter(t -> t.equals("Cancel") || t.equals("Discard")).findFirst().orElseThrow();
    }

    private static int shownTab(Game g) {
        var lists = g.client.minecraft.screen.children().stream().filter(ConfigList.class::isInstance).toList();
        // The tab index is the position of the visible list among the ConfigList children, so it
        // relies on the screen adding its lists in tab order.
        return lists.indexOf(lists.stream().filter(l -> ((ConfigList) l).visible).findFirst().orElseThrow());
    }

    @Test
    void singleplayerScreenEditsResetsCancelsAndSaves() throws Exception {
        try (Game g = Game.start(SETTINGS)) {
            g.run("config");
            assertInstanceOf(ConfigScreen.class, g.client.minecraft.screen);
            g.run("click 265 74"); // Enabled: yes -> no
            assertEquals("Discard", cancelLabel(g));
            g.run("click 355 74"); // its reset button
            assertEquals("Cancel", cancelLabel(g));
            g.run("click 265 74");
            // Escape leaves without saving, so the second toggle to no is dropped and enabled
            // stays true.
            g.run("key escape");
            assertNull(g.client.minecraft.screen);
            assertTrue(Config.DATA.enabled);

            g.run("config");
            g.run("click 265 74");
            g.run("click 210 97"); // the radius slider, then dragged right
            g.run("drag 300 97");
            g.run("key tab"); // from the clicked list the focus moves on to the tab bar
            g.run("key right");
            assertEquals(1, shownTab(g));
            g.run("shot target/performance.png");
            assertTrue(Files.size(Path.of("target/performance.png")) > 0);
            g.run("click 292 221"); // Save
            assertNull(g.client.minecraft.screen);
            // Save keeps this session's toggle, so enabled is now false.
            assertFalse(Config.DATA.enabled);
            int radius = Config.DATA.radius;
            // The test expects the dragged slider to stop on a multiple of 8 other than the
            // starting 8.
            assertTrue(radius != 8 && radius % 8 == 0, "radius " + radius);
            // The saved file must hold the same radius, which shows that Save writes to disk and
            // not only to memory.
            assertTrue(Files.readString(Game.CONFIG).contains("\"radius\": " + radius));
        }
    }

    @Test
    void remoteOpSavePushesTheServerSettings() throws Exception {
        try (Game g = Game.start(SETTINGS, "--server")) {
            g.until("the settings", () -> ClientState.settings() != null);
            g.run("config");
            g.run("click 210 97");
            g.run("drag 300 97");
            g.run("click 292 221");
            // The server applies and saves the push, then broadcasts it back.
            g.until("the server's new settings", () -> ClientState.settings().radius() != 8);
            int radius = ClientState.settings().radius();
            // Client and server share this JVM, so Config.DATA here holds the value the server
            // saved.
            assertEquals(radius, Config.DATA.radius);
            assertTrue(Files.readString(Game.CONFIG).contains("\"radius\": " + radius));
        }
    }

    @Test
    void remoteWithoutEditRightLocksServerTabsButSavesExperimental() {
        try (Game g = Game.start(SETTINGS, "--server", "--no-op")) {
            g.until("the settings", () -> ClientState.settings() != null);
            g.run("config");
            // The read-only note pushes the rows down from 74 to 98. A click on a locked control
            // leaves the draft unchanged, so the label stays Cancel.
            g.run("click 265 98"); // Enabled, below the read-only note: locked
            assertEquals("Cancel", cancelLabel(g));
            g.run("click 330 37"); // the Experimental tab
            assertEquals(3, shownTab(g));
            g.run("click 265 98"); // Horizon: no -> yes
            g.run("click 292 221");
            // Experimental settings save locally even without edit rights, while enabled stays
            // true both locally and in the settings the server sent.
            assertTrue(Config.DATA.horizonEnabled);
            assertTrue(Config.DATA.enabled);
            assertTrue(ClientState.settings().enabled());
        }
    }
}
