package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hytale server: components per entity and resources per store. Only the owning
 * world's thread touches it.
 */
public final class Store<ECS> {
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Object>> entities = new LinkedHashMap<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new HashMap<>();

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>();
        entities.put(ref, new HashMap<>());
        return ref;
    }

    public void removeEntity(Ref<ECS> ref) {
        entities.remove(ref);
    }

    public <T> void putResource(ResourceType<ECS, T> type, T resource) {
        resources.put(type, resource);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource(ResourceType<ECS, T> type) {
        return (T) resources.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Object> components = entities.get(ref);
        return components == null ? null : (T) components.get(type);
    }

    public <T> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        entities.get(ref).put(type, component);
    }

    public boolean tryRemoveComponent(Ref<ECS> ref, ComponentType<ECS, ?> type) {
        Map<ComponentType<ECS, ?>, Object> components = entities.get(ref);
        return components != null && components.remove(type) != null;
    }

    /** The entities that hold every component type of the query. */
    public ArchetypeChunk<ECS> chunk(Query<ECS> query) {
        // One list holds every match here, unlike Hytale, whose stores keep entities in chunks by
        // archetype, so a query there can span several chunks.
        List<Ref<ECS>> matched = new ArrayList<>();
        entities.forEach((ref, components) -> {
            if (components.keySet().containsAll(query.types())) matched.add(ref);
        });
        return new ArchetypeChunk<>(this, matched);
    }
}
