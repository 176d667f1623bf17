/*
 * Sets an entity's health stat to its maximum.
 */
package com.example.earlysleep.service;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Heals a player back to full health. */
public class HealthRecoveryService {
    public void recover(Ref<EntityStore> ref, Store<EntityStore> store) {
        EntityStatMap stats = store.getComponent(ref, EntityStatMap.getComponentType());
        // An entity without a stat map is left unchanged.
        if (stats != null) {
            stats.maximizeStatValue(DefaultEntityStatTypes.getHealth());
        }
    }
}
