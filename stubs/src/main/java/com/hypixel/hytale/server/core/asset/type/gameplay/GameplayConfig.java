package com.hypixel.hytale.server.core.asset.type.gameplay;

import com.hypixel.hytale.server.core.asset.type.gameplay.sleep.SleepConfig;

/** Stand-in for the Hytale server: a world's gameplay settings. */
public final class GameplayConfig {
    /**
     * Fixed defaults here; Hytale loads gameplay configs as assets.
     */
    private final WorldConfig worldConfig = new WorldConfig();

    public WorldConfig getWorldConfig() {
        return worldConfig;
    }

    public static final class WorldConfig {
        private final SleepConfig sleepConfig = new SleepConfig();

        public SleepConfig getSleepConfig() {
            return sleepConfig;
        }
    }
}
