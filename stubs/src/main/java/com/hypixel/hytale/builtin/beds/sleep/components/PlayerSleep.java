package com.hypixel.hytale.builtin.beds.sleep.components;

import java.time.Instant;

/** Stand-in for the Hytale server: the sleep state a player is in. */
public interface PlayerSleep {
    record FullyAwake() implements PlayerSleep {
    }

    /** In bed since {@code realTimeStart}, not yet asleep. */
    record NoddingOff(Instant realTimeStart) implements PlayerSleep {
    }

    record Slumber() implements PlayerSleep {
    }
}
