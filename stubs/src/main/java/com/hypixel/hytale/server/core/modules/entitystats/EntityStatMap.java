package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Stand-in for the Hytale server: an entity's stats by index, each from 0 to its maximum. */
public final class EntityStatMap {
    private static final ComponentType<EntityStore, EntityStatMap> TYPE = new ComponentType<>();
    private final float[] maxima;
    private final float[] values;

    public EntityStatMap(float... maxima) {
        this.maxima = maxima.clone();
        this.values = maxima.clone();
    }

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
        return TYPE;
    }

    public float get(int index) {
        return values[index];
    }

    public void setStatValue(int index, float value) {
        values[index] = Math.max(0F, Math.min(value, maxima[index]));
    }

    public void maximizeStatValue(int index) {
        values[index] = maxima[index];
    }
}
