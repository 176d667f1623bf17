package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.ComponentType;

import java.util.List;

/** Stand-in for the Hytale server: the component types an entity must all hold to match. */
public record Query<ECS>(List<ComponentType<ECS, ?>> types) {
    @SafeVarargs
    public static <ECS> Query<ECS> and(ComponentType<ECS, ?>... types) {
        return new Query<>(List.of(types));
    }
}
