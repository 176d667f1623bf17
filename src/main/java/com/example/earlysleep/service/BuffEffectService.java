/*
 * Adds the well-rested effect to one entity through that entity's effect controller component.
 */
package com.example.earlysleep.service;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Gives a player the timed well-rested buff from the plug-in's asset pack. */
public class BuffEffectService {
    /** The effect asset Server/Entity/Effects/EarlySleep_WellRested.json. */
    public static final String WELL_RESTED_EFFECT_ID = "EarlySleep_WellRested";

    public void applyBuffs(Ref<EntityStore> ref, Store<EntityStore> store) {
        EffectControllerComponent effects = store.getComponent(ref, EffectControllerComponent.getComponentType());
        EntityEffect wellRested = EntityEffect.getAsset(WELL_RESTED_EFFECT_ID);
        // When the entity has no effect controller or the effect asset is not loaded, the call
        // does nothing and does not fail.
        if (effects != null && wellRested != null) {
            effects.addEffect(ref, wellRested, store);
        }
    }
}
