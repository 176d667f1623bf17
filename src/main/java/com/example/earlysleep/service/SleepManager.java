package com.example.earlysleep.service;

import com.example.earlysleep.util.ChatUtil;
import com.example.earlysleep.util.TimeParser;
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSleep;
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence;
import com.hypixel.hytale.builtin.beds.sleep.resources.WorldSlumber;
import com.hypixel.hytale.builtin.beds.sleep.resources.WorldSomnolence;
import com.hypixel.hytale.builtin.mounts.MountedComponent;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.MountController;
import com.hypixel.hytale.server.core.asset.type.gameplay.sleep.SleepConfig;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class SleepManager {
    private final com.example.earlysleep.config.SleepConfig config;
    private final WakeUpTracker wakeUpTracker;
    private final HytaleLogger logger;
    /**
     * Sleeping count per world from the previous poll. Chat is only sent when the count rises.
     * Entries are cleared outside the sleep window and dropped for worlds that are gone.
     */
    private final Map<World, Integer> lastWorldSleepingCount = new ConcurrentHashMap<>();
    /**
     * One thread runs both polling tasks and scheduleOnce tasks one after another. Store work is
     * handed on to each world's own thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /*
     * Reflective handles into the engine's per-world SleepConfig, used to keep the engine's
     * sleep window in line with the mod's configured hours. Either is null when the engine
     * no longer has the field, in which case the custom sleep window is not applied.
     */
    private static final Class<?> WORLD_SLEEP_CONFIG = SleepConfig.class;
    /**
     * Static fields initialize in source order, so WORLD_SLEEP_CONFIG must stay above these two
     * lines. Moved below, declaredField would see null, catch the NullPointerException and leave
     * both handles null.
     */
    private static final Field ALLOWED_SLEEP_HOURS_RANGE = declaredField("allowedSleepHoursRange");
    private static final Field WAKE_UP_HOUR = declaredField("wakeUpHour");

    /** Extra delay added to the default sleep delay when every online player has to sleep. */
    private static final long VANILLA_SLUMBER_GRACE_MILLIS = 1000L;

    public SleepManager(com.example.earlysleep.config.SleepConfig config, WakeUpTracker wakeUpTracker, HytaleLogger logger) {
        this.config = config;
        this.wakeUpTracker = wakeUpTracker;
        this.logger = logger;
    }

    public void init() {
        // Reload the config on startup.
        config.load();
        // This is the only report. modifyActiveWorldSleepConfigs returns without logging when a
        // handle is missing.
        if (ALLOWED_SLEEP_HOURS_RANGE == null || WAKE_UP_HOUR == null) {
            logger.at(Level.SEVERE).log("Hytale's SleepConfig no longer exposes the sleep window fields; custom sleep hours are disabled");
        }

        // Poll player sleep state frequently.
        scheduler.scheduleAtFixedRate(this::checkSleepCycles, 10, 200, TimeUnit.MILLISECONDS);

        // Keep every active world's engine sleep window in sync with the mod's config so
        // worlds added later pick it up too.
        scheduler.scheduleAtFixedRate(this::modifyActiveWorldSleepConfigs, 10, 15, TimeUnit.SECONDS);
    }

    public void scheduleOnce(Runnable task, long delay, TimeUnit unit) {
        scheduler.schedule(task, delay, unit);
    }

    public void shutdown() {
        // Pending scheduleOnce tasks are cancelled here without running.
        scheduler.shutdownNow();
    }

    /**
     * Applies the configured sleep/wake hours to every active world's engine SleepConfig.
     * Re-run periodically so newly created worlds pick up the same values.
     */
    public void modifyActiveWorldSleepConfigs() {
        Universe universe = Universe.get();
        if (universe == null || ALLOWED_SLEEP_HOURS_RANGE == null || WAKE_UP_HOUR == null) {
            return;
        }
        // For example, sleepStart 21 and wakeUpTime 6 give {21.0, 6.0} and a wake-up hour of 6.0f.
        // The same array instance is passed to every world.
        double[] range = {config.sleepStart, config.wakeUpTime};
        float wakeUpHour = (float) config.wakeUpTime;
        for (World world : universe.getWorlds().values()) {
            // Mutate on the world's own thread.
            world.execute(() -> applySleepWindow(world, range, wakeUpHour));
        }
    }

    private void applySleepWindow(World world, double[] range, float wakeUpHour) {
        Object worldConfig = world.getGameplayConfig().getWorldConfig().getSleepConfig();
        if (worldConfig == null) {
            return;
        }
        try {
            ALLOWED_SLEEP_HOURS_RANGE.set(worldConfig, range);
            WAKE_UP_HOUR.set(worldConfig, wakeUpHour);
        } catch (IllegalAccessException e) {
            logger.at(Level.WARNING).withCause(e).log("Failed to apply the sleep window to world %s", world.getName());
        }
    }

    private void checkSleepCycles() {
        Universe universe = Universe.get();
        if (universe == null) {
            return;
        }
        // Forgets counts for worlds that are no longer loaded, so the map does not keep removed
        // worlds.
        lastWorldSleepingCount.keySet().retainAll(universe.getWorlds().values());
        for (World world : universe.getWorlds().values()) {
            // Store access must happen on the world's own thread.
            world.execute(() -> checkWorldSleep(world));
        }
    }

    private void checkWorldSleep(World world) {
        try {
            Store<EntityStore> store = world.getEntityStore().getStore();

            // Only act during the configured sleep window.
            WorldTimeResource timeRes = store.getResource(WorldTimeResource.getResourceType());
            // Clearing the count here makes the next night's progress messages start from zero.
            if (!config.isWithinSleepWindow(TimeParser.hourOfDay(timeRes.getGameDateTime()))) {
                lastWorldSleepingCount.remove(world);
                return;
            }

            WorldSomnolence worldSom = store.getResource(WorldSomnolence.getResourceType());
            if (worldSom == null) {
                lastWorldSleepingCount.remove(world);
                return;
            }

            // The engine's own slumber is already running for this world: leave it alone and
            // only announce the skip if players were being counted.
            if (worldSom.getState() instanceof WorldSlumber) {
                announceGameRunSkip(world);
                return;
            }

            Collection<PlayerRef> players = world.getPlayerRefs();
            int totalOnline = players.size();
            if (totalOnline == 0) return;

            // Every online player adds to the required number, including ones skipped below for
            // having no entity reference.
            int required = config.requiredSleepers(totalOnline);
            // The delay is longer when everyone online has to sleep; see sleepDelayFor.
            long currentDelay = sleepDelayFor(required, totalOnline);
            int sleepingCount = 0;
            StringBuilder awakePlayers = new StringBuilder();

            for (PlayerRef p : players) {
                Ref<EntityStore> ref = p.getReference();
                if (ref == null) continue;
                PlayerSomnolence som = store.getComponent(ref, PlayerSomnolence.getComponentType());
                PlayerSleep state = som == null ? null : som.getSleepState();
                // Players asleep past the delay are counted; everyone else is listed as awake.
                if (state != null && isSleeping(state, currentDelay)) {
                    sleepingCount++;
                } else {
                    if (awakePlayers.length() > 0) awakePlayers.append(", ");
                    awakePlayers.append(p.getUsername());
                }
            }

            int previous = lastWorldSleepingCount.getOrDefault(world, 0);
            // A single player gets no chat. A repeated poll with the same or a lower count sends
            // nothing.
            if (totalOnline > 1 && sleepingCount > previous) {
                if (sleepingCount < required) {
                    ChatUtil.broadcastSleepProgress(players, sleepingCount, required, awakePlayers.toString());
                } else {
                    ChatUtil.broadcastNightSkip(players, required);
                }
            }
            lastWorldSleepingCount.put(world, sleepingCount);

            // The sleepingCount > 0 check stops a required count of zero from skipping the night
            // with nobody in bed. The entry is removed first so the skip is not announced again by
            // announceGameRunSkip.
            if (sleepingCount >= required && sleepingCount > 0) {
                lastWorldSleepingCount.remove(world);
                triggerSlumber(store, world);
            }
        } catch (Exception e) {
            logger.at(Level.WARNING).withCause(e).log("Sleep check failed for world %s", world.getName());
        }
    }

    /**
     * Announces the night skip when the engine's own slumber has taken over while players were
     * being counted. Does not touch time or player state.
     */
    private void announceGameRunSkip(World world) {
        // Removing the entry means the announcement happens at most once per counted night.
        Integer ourSleepers = lastWorldSleepingCount.remove(world);
        if (ourSleepers == null || ourSleepers == 0) return;
        Collection<PlayerRef> players = world.getPlayerRefs();
        if (players.size() > 1) {
            ChatUtil.broadcastNightSkip(players, config.requiredSleepers(players.size()));
        }
    }

    /**
     * True once a player counts as asleep: either they are in the Slumber state, or they
     * have been NoddingOff for longer than the given delay.
     */
    private static boolean isSleeping(PlayerSleep state, long delayMillis) {
        if (state instanceof PlayerSleep.Slumber) {
            return true;
        }
        if (state instanceof PlayerSleep.NoddingOff) {
            PlayerSleep.NoddingOff nodding = (PlayerSleep.NoddingOff) state;
            // The comparison is strict. For example, nodding off at 12:00:00.000 with a 3200 ms
            // delay counts only after 12:00:03.200, which is seen by the first 200 ms poll after
            // that.
            return Instant.now().isAfter(nodding.realTimeStart().plusMillis(delayMillis));
        }
        return false;
    }

    private void triggerSlumber(Store<EntityStore> store, World world) {
        WorldTimeResource timeRes = store.getResource(WorldTimeResource.getResourceType());
        // Jump to the next occurrence of the configured wake-up hour.
        Instant wakeUpInstant = TimeParser.nextOccurrence(timeRes.getGameDateTime(), config.wakeUpTime).toInstant(ZoneOffset.UTC);
        // Time is moved before any player is woken, so the effect system's morning check sees the
        // new hour.
        timeRes.setGameTime(wakeUpInstant, world, store);
        // Wake every player who is nodding off or slumbering, mark them for wake-up effects
        // and get them out of bed.
        for (PlayerRef p : world.getPlayerRefs()) {
            Ref<EntityStore> ref = p.getReference();
            if (ref == null) continue;
            PlayerSomnolence som = store.getComponent(ref, PlayerSomnolence.getComponentType());
            // Players still nodding off, even under the delay, are woken as well.
            if (som != null && (som.getSleepState() instanceof PlayerSleep.NoddingOff || som.getSleepState() instanceof PlayerSleep.Slumber)) {
                // The mark is set before the state is reset, so it is already there when the
                // effect system sees this player awake.
                wakeUpTracker.markWoken(p.getUuid());
                store.putComponent(ref, PlayerSomnolence.getComponentType(), PlayerSomnolence.AWAKE);
                getOutOfBed(ref, store);
            } // Players not in bed are left untouched
        }

    }

    /** Removes the bed mount so the player stands up from the block. */
    private static void getOutOfBed(Ref<EntityStore> playerRef, Store<EntityStore> store) {
        MountedComponent mounted = store.getComponent(playerRef, MountedComponent.getComponentType());
        if (mounted != null && mounted.getControllerType() == MountController.BlockMount) {
            store.tryRemoveComponent(playerRef, MountedComponent.getComponentType());
        }
    }

    /** The delay a player must be nodding off before counting as asleep. */
    private long sleepDelayFor(int required, int totalOnline) {
        long configured = resolveSleepDelay();
        // Examples with everyone required: configured 3200 gives 4200, 4000 gives 4200 and 5000
        // stays 5000. A configured value under 3200 gets no grace.
        if (required >= totalOnline && configured >= 3200) {
            // When every online player has to sleep, wait at least the grace on top of the default delay.
            return Math.max(configured, 3200 + VANILLA_SLUMBER_GRACE_MILLIS);
        }
        return configured;
    }
    public long resolveSleepDelay() {
        long configured = config.sleepDelay;
        // Only -1 is the sentinel. A value of 0 counts a nodding-off player as asleep on the next
        // poll.
        if (configured != -1) {
            return configured;
        }
        // -1 means use the default delay.
        return 3200;
    }

    /** Online player count per world, leaving out empty worlds. */
    public Map<String, Integer> playerCountsByWorld() {
        Universe universe = Universe.get();
        if (universe == null) return Map.of();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (World world : universe.getWorlds().values()) {
            int online = world.getPlayerRefs().size();
            // Insertion order follows the universe's world order. Without a universe the result is
            // an immutable empty map.
            if (online > 0) counts.put(world.getName(), online);
        }
        return counts;
    }

    /** Looks up an accessible field on the engine's SleepConfig, or null when it is missing. */
    private static Field declaredField(String name) {
        try {
            // Only fields declared on SleepConfig itself are found, not inherited ones.
            Field field = WORLD_SLEEP_CONFIG.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | RuntimeException e) {
            return null;
        }
    }
}
