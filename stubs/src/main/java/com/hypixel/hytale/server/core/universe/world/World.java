/*
 * Gives each world one named thread that runs queued tasks and, every 50 ms, ticks each added
 * system with a delta of 0.05 seconds, printing any runtime exception so the remaining systems
 * still tick; the constructor seeds the store with the time and somnolence resources.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.builtin.beds.sleep.resources.WorldSomnolence;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.asset.type.gameplay.GameplayConfig;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Hytale server: one world with its own thread, which runs the tasks handed to
 * {@link #execute} and ticks the registered entity systems every 50 ms.
 */
public final class World {
    private static final long TICK_MILLIS = 50L;
    private final String name;
    private final EntityStore entityStore = new EntityStore();
    private final GameplayConfig gameplayConfig = new GameplayConfig();
    private final List<PlayerRef> players = new CopyOnWriteArrayList<>();
    private final List<DelayedEntitySystem<EntityStore>> systems = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService thread;

    public World(String name) {
        this.name = name;
        Store<EntityStore> store = entityStore.getStore();
        store.putResource(WorldTimeResource.getResourceType(), new WorldTimeResource());
        store.putResource(WorldSomnolence.getResourceType(), new WorldSomnolence());
        thread = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "World-" + name));
        thread.scheduleAtFixedRate(this::tick, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void tick() {
        for (DelayedEntitySystem<EntityStore> system : systems) {
            try {
                system.tickStore(TICK_MILLIS / 1000F, entityStore.getStore());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** Runs the task on the world's thread and waits for it, passing on what it throws. */
    public void run(Runnable task) throws InterruptedException {
        try {
            thread.submit(task).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        }
    }

    public void addSystem(DelayedEntitySystem<EntityStore> system) {
        systems.add(system);
    }

    public void shutdown() {
        thread.shutdownNow();
    }

    public String getName() {
        return name;
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public GameplayConfig getGameplayConfig() {
        return gameplayConfig;
    }

    /** The live list of the players in this world. */
    public List<PlayerRef> getPlayerRefs() {
        return players;
    }
}
