/*
 * Checks Config.load against the real config file: a missing file gets the defaults written,
 * out-of-range values are clamped, absent keys take their defaults, and empty or broken JSON keeps
 * what was loaded before. Config.DATA is shared static state, so each test first writes the file
 * it needs.
 */
package com.calnotra.voxyworldgenv3.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigTest {
    private static final Path FILE = Path.of("config", "voxyworldgenv3.json");

    @Test
    void missingFileIsWrittenWithTheDefaults() throws Exception {
        // Resetting DATA first keeps values loaded by an earlier test out of the written file.
        Config.DATA = new ConfigData();
        Files.deleteIfExists(FILE);
        Config.load();
        var json = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        assertEquals(128, json.get("radius").getAsInt());
        assertEquals("PIPELINE", json.get("engine").getAsString());
        assertEquals(24, json.get("sendPerTick").getAsInt());
    }

    @Test
    void handEditedFileIsClampedAndDefaulted() throws Exception {
        Files.createDirectories(FILE.getParent());
        // 9999 clamps to 512, -3 to 0 and 100 to 32, and the absent engine key falls back to
        // PIPELINE.
        Files.writeString(FILE, "{\"radius\": 9999, \"threads\": -3, \"tileSize\": 100, \"lightMode\": \"SIMPLE\"}");
        int revision = Config.revision();
        Config.load();
        assertEquals(512, Config.DATA.radius);
        assertEquals(0, Config.DATA.threads);
        assertEquals(32, Config.DATA.tileSize);
        assertEquals(EngineMode.PIPELINE, Config.DATA.engine);
        assertEquals(LightMode.SIMPLE, Config.DATA.lightMode);
        // Loading the edited file raises the revision counter.
        assertTrue(Config.revision() > revision);
    }

    @Test
    void emptyOrBrokenFileKeepsTheCurrentValues() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"radius\": 100}");
        Config.load();
        // Both an empty file and truncated JSON must leave the radius of 100 from the last good
        // load.
        for (String text : new String[] {"", "{\"radius\": "}) {
            Files.writeString(FILE, text);
            Config.load();
            assertEquals(100, Config.DATA.radius, "after '" + text + "'");
        }
    }
}
