package com.calnotra.voxyworldgenv3.engine;

import com.calnotra.voxyworldgenv3.deliver.DeliveryRouter;
import com.calnotra.voxyworldgenv3.engine.scan.TickMonitor;
import com.calnotra.voxyworldgenv3.ledger.LedgerBook;
import com.calnotra.voxyworldgenv3.stats.GenStats;

import net.minecraft.server.MinecraftServer;

/** Services an engine strategy needs, wired once at start. */
public record EngineContext(
        MinecraftServer server,
        GenStats stats,
        LedgerBook ledgers,
        DeliveryRouter router,
        TickMonitor monitor
) {
}
