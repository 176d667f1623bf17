package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;

/** Stand-in for the Hytale server: an entity system that the world ticks once per interval. */
public abstract class DelayedEntitySystem<ECS> {
    private final float intervalSeconds;
    private float elapsedSeconds;

    protected DelayedEntitySystem(float intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public abstract Query<ECS> getQuery();

    public abstract void tick(float deltaSeconds, int index, ArchetypeChunk<ECS> chunk, Store<ECS> store,
                              CommandBuffer<ECS> commandBuffer);

    /** Called by the world every server tick: ticks each matching entity once the interval is up. */
    public void tickStore(float deltaSeconds, Store<ECS> store) {
        elapsedSeconds += deltaSeconds;
        if (elapsedSeconds < intervalSeconds) return;
        ArchetypeChunk<ECS> chunk = store.chunk(getQuery());
        for (int i = 0; i < chunk.size(); i++) {
            tick(elapsedSeconds, i, chunk, store, new CommandBuffer<>());
        }
        elapsedSeconds = 0F;
    }
}
