// Stand-in for Voxy's VoxyConfig: the two switches the mod reads, both on.
package me.cortex.voxy.client.config;

public class VoxyConfig {
    public static VoxyConfig CONFIG = new VoxyConfig();
    public boolean enabled = true;
    public boolean ingestEnabled = true;
}
