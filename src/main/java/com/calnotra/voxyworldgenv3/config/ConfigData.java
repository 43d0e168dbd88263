package com.calnotra.voxyworldgenv3.config;

/** Raw file schema with its default values. */
public class ConfigData {
    // ---- server-owned ----
    public boolean enabled = true;
    public EngineMode engine = EngineMode.PIPELINE;
    /**
     * Clamped to 4..512; also sets the remote reach in DeliveryRouter.
     */
    public int radius = 128;
    /** 0 = auto (see Config.resolvedThreads()). */
    public int threads = 0;
    /** Edge length of a generation tile. */
    public int tileSize = 16;
    public int msptLimit = 55;
    public LightMode lightMode = LightMode.ACCURATE;
    public int ticketInflight = 256;
    public int sendPerTick = 24;
    /**
     * Clamped to 1..10; not part of ServerSettings, so each side keeps its own.
     */
    public int threadPriority = 3;

    // ---- client-owned ----
    public boolean horizonEnabled = false;
    public int horizonDistanceK = 40;
    public int horizonDetail = 100;
    public int detailDistance = 512;
    public boolean detailDecorate = false;
}
