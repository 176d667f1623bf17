package com.hypixel.hytale.server.core.entity.effect;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the Hytale server: the timed effects on an entity. A new one replaces the same id. */
public final class EffectControllerComponent {
    private static final ComponentType<EntityStore, EffectControllerComponent> TYPE = new ComponentType<>();
    private final Map<String, Instant> endsAt = new ConcurrentHashMap<>();

    public static ComponentType<EntityStore, EffectControllerComponent> getComponentType() {
        return TYPE;
    }

    public void addEffect(Ref<EntityStore> ref, EntityEffect effect, Store<EntityStore> store) {
        endsAt.put(effect.id(), Instant.now().plusMillis((long) (effect.duration() * 1000F)));
    }

    /** Seconds left of each effect that has not run out. */
    public Map<String, Long> getActiveEffects() {
        Map<String, Long> active = new TreeMap<>();
        endsAt.forEach((id, end) -> {
            long left = Duration.between(Instant.now(), end).toSeconds();
            if (left > 0) active.put(id, left);
        });
        return active;
    }
}
