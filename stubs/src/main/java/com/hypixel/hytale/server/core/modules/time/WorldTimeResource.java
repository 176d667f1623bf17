package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/** Stand-in for the Hytale server: a world's game time. It stands still until it is set. */
public final class WorldTimeResource {
    private static final ResourceType<EntityStore, WorldTimeResource> TYPE = new ResourceType<>();
    /**
     * Stays put except through setGameTime, unlike Hytale, where game time advances as the world
     * ticks.
     */
    private LocalDateTime gameDateTime = LocalDateTime.of(2026, 1, 1, 12, 0);

    public static ResourceType<EntityStore, WorldTimeResource> getResourceType() {
        return TYPE;
    }

    public LocalDateTime getGameDateTime() {
        return gameDateTime;
    }

    public void setGameTime(Instant time, World world, Store<EntityStore> store) {
        this.gameDateTime = LocalDateTime.ofInstant(time, ZoneOffset.UTC);
    }
}
