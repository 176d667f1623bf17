package com.hypixel.hytale.server.core.modules.entitystats.asset;

/** Stand-in for the Hytale server: the index of each stat in an entity's stat map. */
public final class DefaultEntityStatTypes {
    private DefaultEntityStatTypes() {
    }

    public static int getHealth() {
        return 0;
    }
}
