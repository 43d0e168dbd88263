/*
 * Holds an editable copy of both settings groups while the screen changes them. The nine server
 * fields come from a ServerSettings and the five horizon and detail fields from the local
 * ConfigData. of fills the copy once, rows assign the fields directly, and toSettings and
 * toClientOptions build the two groups again for saving.
 */
package com.calnotra.voxyworldgenv3.client.gui;

import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.ConfigData;
import com.calnotra.voxyworldgenv3.config.EngineMode;
import com.calnotra.voxyworldgenv3.config.LightMode;
import com.calnotra.voxyworldgenv3.config.ServerSettings;

// Client-side edit buffer for the settings screen.
final class Draft {
    boolean enabled;
    EngineMode engine;
    int radius;
    int threads;
    int tileSize;
    int msptLimit;
    LightMode lightMode;
    int ticketInflight;
    int sendPerTick;

    boolean horizonEnabled;
    int horizonDistanceK;
    int horizonDetail;
    int detailDistance;
    boolean detailDecorate;

    /**
     * Fields are copied one by one as primitives and enums, so later edits to the draft leave s
     * and local as they were.
     */
    static Draft of(ServerSettings s, ConfigData local) {
        Draft d = new Draft();
        d.enabled = s.enabled();
        d.engine = s.engine();
        d.radius = s.radius();
        d.threads = s.threads();
        d.tileSize = s.tileSize();
        d.msptLimit = s.msptLimit();
        d.lightMode = s.lightMode();
        d.ticketInflight = s.ticketInflight();
        d.sendPerTick = s.sendPerTick();
        d.horizonEnabled = local.horizonEnabled;
        d.horizonDistanceK = local.horizonDistanceK;
        d.horizonDetail = local.horizonDetail;
        d.detailDistance = local.detailDistance;
        d.detailDecorate = local.detailDecorate;
        return d;
    }

    Config.ClientOptions toClientOptions() {
        return new Config.ClientOptions(horizonEnabled, horizonDistanceK, horizonDetail,
                detailDistance, detailDecorate);
    }

    ServerSettings toSettings() {
        // Arguments must follow the constructor's order. Several are ints, so swapping two of them
        // would still compile.
        return new ServerSettings(enabled, engine, radius, threads, tileSize, msptLimit,
                lightMode, ticketInflight, sendPerTick);
    }
}
