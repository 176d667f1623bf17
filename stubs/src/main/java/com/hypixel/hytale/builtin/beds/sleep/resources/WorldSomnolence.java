package com.hypixel.hytale.builtin.beds.sleep.resources;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in for the Hytale server: the world's sleep state, a {@link WorldSlumber} or null when awake. */
public final class WorldSomnolence {
    private static final ResourceType<EntityStore, WorldSomnolence> TYPE = new ResourceType<>();
    private volatile Object state;

    public static ResourceType<EntityStore, WorldSomnolence> getResourceType() {
        return TYPE;
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }
}
