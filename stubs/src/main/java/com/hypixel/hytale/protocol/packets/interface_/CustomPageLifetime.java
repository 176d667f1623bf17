package com.hypixel.hytale.protocol.packets.interface_;

/** Stand-in for the Hytale server: whether the player may dismiss a custom page. */
public enum CustomPageLifetime {
    CanDismiss
}
