package com.hypixel.hytale.builtin.beds.sleep.components;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in for the Hytale server: the component holding a player's sleep state. */
public record PlayerSomnolence(PlayerSleep getSleepState) {
    public static final PlayerSomnolence AWAKE = new PlayerSomnolence(new PlayerSleep.FullyAwake());
    private static final ComponentType<EntityStore, PlayerSomnolence> TYPE = new ComponentType<>();

    public static ComponentType<EntityStore, PlayerSomnolence> getComponentType() {
        return TYPE;
    }
}
