package com.hypixel.hytale.builtin.beds.sleep.resources;

/** Stand-in for the Hytale server: the world state while the engine's own slumber runs. */
public final class WorldSlumber {
}
