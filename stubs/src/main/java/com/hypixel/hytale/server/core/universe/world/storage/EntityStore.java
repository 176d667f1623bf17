package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Store;

/** Stand-in for the Hytale server: a world's store of entities. */
public final class EntityStore {
    private final Store<EntityStore> store = new Store<>();

    public Store<EntityStore> getStore() {
        return store;
    }
}
