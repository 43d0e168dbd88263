/*
 * Registers the mod's payload types in both directions and the server handlers for the handshake
 * and settings changes. A hello is checked for protocol on the server thread, recorded in
 * PlayerTracker, and only compatible players get the settings. A settings push from a player
 * without gamemaster permission is answered by resending the current settings; otherwise it is
 * applied, saved and broadcast. sendSettings stays silent for untracked players, so broadcasts
 * reach only compatible clients, each with its own edit flag.
 */
package com.calnotra.voxyworldgenv3.network;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;
import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.ServerSettings;
import com.calnotra.voxyworldgenv3.network.payload.HelloPayload;
import com.calnotra.voxyworldgenv3.network.payload.LodPayload;
import com.calnotra.voxyworldgenv3.network.payload.SettingsPayload;
import com.calnotra.voxyworldgenv3.network.payload.SettingsPushPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/** Server half of the networking: who gets the settings and who is allowed to change them. */
public final class ServerNetwork {
   private ServerNetwork() {
   }

   public static void registerTypes() {
      // Hello is registered both ways because both sides send it; lod and settings go only to
      // clients, settings pushes only to the server.
      PayloadTypeRegistry.clientboundPlay().register(HelloPayload.TYPE, HelloPayload.CODEC);
      PayloadTypeRegistry.clientboundPlay().register(SettingsPayload.TYPE, SettingsPayload.CODEC);
      PayloadTypeRegistry.clientboundPlay().register(LodPayload.TYPE, LodPayload.CODEC);

      PayloadTypeRegistry.serverboundPlay().register(HelloPayload.TYPE, HelloPayload.CODEC);
      PayloadTypeRegistry.serverboundPlay().register(SettingsPushPayload.TYPE, SettingsPushPayload.CODEC);
   }

   public static void registerReceivers() {
      ServerPlayNetworking.registerGlobalReceiver(HelloPayload.TYPE, (payload, context) -> {
         ServerPlayer player = context.player();
         // Handling runs on the server thread, so PlayerTracker and Config changes happen there
         // rather than on the network thread.
         context.server().execute(() -> {
            boolean compatible = payload.protocol() == Protocol.VERSION;
            if (!compatible) {
               VoxyWorldGenV3.LOGGER.warn("{} runs another protocol ({} vs {}), not syncing lods to them",
                     player.getName().getString(), payload.protocol(), Protocol.VERSION);
            }
            // A mismatch also removes a player recorded earlier, which stops later settings and
            // lod sends to them.
            PlayerTracker.setModded(player.getUUID(), compatible);
            if (compatible) {
               sendSettings(player);
            }
         });
      });

      ServerPlayNetworking.registerGlobalReceiver(SettingsPushPayload.TYPE, (payload, context) -> {
         ServerPlayer player = context.player();
         var server = context.server();
         server.execute(() -> {
            // The permission is checked on every push, whatever edit flag the client was last
            // sent.
            if (!canEdit(player)) {
               VoxyWorldGenV3.LOGGER.warn("ignored a settings change from {}, they are not an op", player.getName().getString());
               // resend the current settings to the rejected player
               sendSettings(player);
               return;
            }
            // Apply, save, then broadcast, so every client receives the settings as applied.
            Config.applyServer(payload.settings());
            Config.save();
            VoxyWorldGenV3.LOGGER.info("settings changed by {}", player.getName().getString());
            broadcastSettings(server);
         });
      });
   }

   /** Editing the settings needs the gamemaster permission. */
   public static boolean canEdit(ServerPlayer player) {
      // The same check fills the edit flag in each SettingsPayload.
      return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
   }

   public static void sendHello(ServerPlayer player) {
      // Sent without consulting PlayerTracker, since it starts the exchange that fills it.
      ServerPlayNetworking.send(player, new HelloPayload(Protocol.VERSION));
   }

   public static void sendSettings(ServerPlayer player) {
      // Players without a compatible hello are skipped, which also filters broadcastSettings.
      if (!PlayerTracker.isModded(player.getUUID())) {
         return;
      }
      ServerPlayNetworking.send(player, new SettingsPayload(ServerSettings.snapshot(), canEdit(player)));
   }

   public static void broadcastSettings(MinecraftServer server) {
      // Every online player is visited; sendSettings drops those not tracked as compatible.
      for (ServerPlayer player : server.getPlayerList().getPlayers()) {
         sendSettings(player);
      }
   }
}
