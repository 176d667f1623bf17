package com.example.earlysleep.service;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers players woken by the night skip so their wake-up effects can be applied once.
 * This tracker never changes player state itself.
 */
public class WakeUpTracker {
    private final Set<UUID> pending = ConcurrentHashMap.newKeySet();

    public void markWoken(UUID playerId) {
        pending.add(playerId);
    }

    /**
     * Returns true only for the first call after a mark, since removing it means the effects are
     * applied once.
     */
    public boolean consume(UUID playerId) {
        return pending.remove(playerId);
    }

    public void forget(UUID playerId) {
        pending.remove(playerId);
    }
}
