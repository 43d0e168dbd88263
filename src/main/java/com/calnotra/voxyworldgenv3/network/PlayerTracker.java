/*
 * Keeps a static, thread-safe set of player UUIDs that passed the protocol check; setModded adds
 * or removes, remove and clear drop entries, and isModded is queried before anything mod-specific
 * is sent.
 */
package com.calnotra.voxyworldgenv3.network;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Server side log of which players run a compatible version of the mod. */
public final class PlayerTracker {
   private static final Set<UUID> MODDED = ConcurrentHashMap.newKeySet();

   private PlayerTracker() {
   }

   /**
    * A false flag removes the player, so a player recorded earlier is dropped when a later check
    * fails.
    */
   public static void setModded(UUID player, boolean modded) {
      if (modded) {
         MODDED.add(player);
      } else {
         MODDED.remove(player);
      }
   }

   public static boolean isModded(UUID player) {
      return MODDED.contains(player);
   }

   public static void remove(UUID player) {
      MODDED.remove(player);
   }

   public static void clear() {
      MODDED.clear();
   }
}
