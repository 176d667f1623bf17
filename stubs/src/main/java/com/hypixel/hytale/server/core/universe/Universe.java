package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.universe.world.World;

import java.util.Map;

/** Stand-in for the Hytale server: the running server's worlds by name. */
public final class Universe {
    private static volatile Universe current;
    private final Map<String, World> worlds;

    public Universe(Map<String, World> worlds) {
        this.worlds = worlds;
        current = this;
    }

    public static Universe get() {
        return current;
    }

    public Map<String, World> getWorlds() {
        return worlds;
    }
}
