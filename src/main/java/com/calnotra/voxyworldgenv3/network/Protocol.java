package com.calnotra.voxyworldgenv3.network;

import net.minecraft.resources.Identifier;

/** Wire constants for the network */
public final class Protocol {
   /**
    * The handshake needs an exact match; any other value marks the player as not modded.
    */
   public static final int VERSION = 1;

   public static final Identifier HELLO = Identifier.parse("voxyworldgenv3:hello");//Handshake
   public static final Identifier SETTINGS = Identifier.parse("voxyworldgenv3:settings");
   public static final Identifier SETTINGS_PUSH = Identifier.parse("voxyworldgenv3:settings_push");
   public static final Identifier LOD = Identifier.parse("voxyworldgenv3:lod");

   /**
    * Size budget for the sections batched into one lod payload.
    */
   public static final int MAX_PACKET_BYTES = 60_000;

   private Protocol() {
   }
}
