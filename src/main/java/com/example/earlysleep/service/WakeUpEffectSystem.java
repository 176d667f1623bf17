/*
 * Runs on each player with a sleep state every quarter second and grants healing and buffs once
 * when they become FullyAwake after a real night's sleep. It stores the class of each player's
 * last sleep state by UUID and acts only on a change into FullyAwake. The effect fires if the
 * player was in Slumber and the world clock has reached the wake-up hour, or if SleepManager
 * marked them in the shared WakeUpTracker during a night skip. Every 30 seconds, players unseen
 * for ten minutes are dropped from both maps and from the tracker.
 */
package com.example.earlysleep.service;

import com.example.earlysleep.config.SleepConfig;
import com.example.earlysleep.util.TimeParser;
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSleep;
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Applies healing and buffs when a player wakes up after sleeping through to morning or a night skip. */
public class WakeUpEffectSystem extends DelayedEntitySystem<EntityStore> {
    /**
     * Passed to the DelayedEntitySystem constructor as the tick interval.
     */
    private static final float INTERVAL_SECONDS = 0.25F;
    /** Tracking for players not seen for this long is dropped. */
    private static final long STALE_AFTER_NANOS = TimeUnit.MINUTES.toNanos(10L);
    private static final long CLEANUP_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(30L);

    /** Players that have a sleep state. */
    private static final Query<EntityStore> QUERY = Query.and(
            PlayerRef.getComponentType(),
            PlayerSomnolence.getComponentType()
    );

    private final SleepConfig config;
    private final WakeUpTracker tracker;
    private final HealthRecoveryService healthRecoveryService;
    private final BuffEffectService buffEffectService;
    /**
     * Holds state classes, not instances, so a transition is detected by comparing classes with
     * ==.
     */
    private final Map<UUID, Class<?>> lastState = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastSeenNanos = new ConcurrentHashMap<>();
    /**
     * Starts at zero and is compared by subtraction, so System.nanoTime wrap-around does not break
     * the schedule.
     */
    private volatile long nextCleanupNanos;

    public WakeUpEffectSystem(
            SleepConfig config,
            WakeUpTracker tracker,
            HealthRecoveryService healthRecoveryService,
            BuffEffectService buffEffectService
    ) {
        super(INTERVAL_SECONDS);
        this.config = config;
        this.tracker = tracker;
        this.healthRecoveryService = healthRecoveryService;
        this.buffEffectService = buffEffectService;
    }

    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void tick(
            float deltaSeconds,
            int index,
            ArchetypeChunk<EntityStore> chunk,
            Store<EntityStore> store,
            CommandBuffer<EntityStore> commandBuffer
    ) {
        PlayerRef player = chunk.getComponent(index, PlayerRef.getComponentType());
        if (player == null) return;

        long now = System.nanoTime();
        // This is shared across all players, so a sweep runs on whichever player's tick first
        // passes the deadline.
        discardStaleEntries(now);

        UUID playerId = player.getUuid();
        if (!player.isValid()) {
            // Also clears any pending night-skip mark, so a stale mark cannot grant effects later.
            forget(playerId);
            return;
        }
        lastSeenNanos.put(playerId, now);

        PlayerSomnolence somnolence = chunk.getComponent(index, PlayerSomnolence.getComponentType());
        PlayerSleep state = somnolence == null ? null : somnolence.getSleepState();
        if (state == null) return;

        Class<?> current = state.getClass();
        // A first sighting returns null, so a player first seen FullyAwake can still receive
        // effects, but only through a tracker mark.
        Class<?> previous = lastState.put(playerId, current);

        // Only an actually observed FullyAwake transition is allowed to trigger effects.
        if (previous == current || current != PlayerSleep.FullyAwake.class) return;

        boolean sleptThroughSlumber = previous == PlayerSleep.Slumber.class && reachedMorning(store);
        // Called even when the Slumber case already holds, so the mark is always used up and
        // effects apply once.
        boolean wokenByNightSkip = tracker.consume(playerId);
        if (!sleptThroughSlumber && !wokenByNightSkip) return;
        // Checked after consume, so disabled effects still clear the mark.
        if (!config.sleepEffectsEnabled) return;

        Ref<EntityStore> ref = chunk.getReferenceTo(index);
        healthRecoveryService.recover(ref, store);
        buffEffectService.applyBuffs(ref, store);
    }

    private boolean reachedMorning(Store<EntityStore> store) {
        WorldTimeResource time = store.getResource(WorldTimeResource.getResourceType());
        return time != null && config.hasReachedWakeUpTime(TimeParser.hourOfDay(time.getGameDateTime()));
    }

    private void discardStaleEntries(long now) {
        // With a deadline of 130 s and now at 100 s, the difference is negative and the sweep is
        // skipped.
        if (now - nextCleanupNanos < 0L) return;
        nextCleanupNanos = now + CLEANUP_INTERVAL_NANOS;
        lastSeenNanos.forEach((playerId, seenAt) -> {
            if (now - seenAt >= STALE_AFTER_NANOS) forget(playerId);
        });
    }

    private void forget(UUID playerId) {
        lastState.remove(playerId);
        lastSeenNanos.remove(playerId);
        tracker.forget(playerId);
    }
}
