package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.PlayerRef;

/** Stand-in for the Hytale server: fired when a player joins. */
public record PlayerConnectEvent(PlayerRef playerRef) {
    public PlayerRef getPlayerRef() {
        return playerRef;
    }
}
