package com.hypixel.hytale.builtin.mounts;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.MountController;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in for the Hytale server: what an entity is mounted on. */
public record MountedComponent(MountController getControllerType) {
    private static final ComponentType<EntityStore, MountedComponent> TYPE = new ComponentType<>();

    public static ComponentType<EntityStore, MountedComponent> getComponentType() {
        return TYPE;
    }
}
