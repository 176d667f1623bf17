package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/**
 * Stand-in for the Hytale server: a command a player types. The server runs it on the player's
 * world thread, and only for a player who holds the required permission.
 */
public abstract class AbstractPlayerCommand {
    private final String name;
    private String permission;

    protected AbstractPlayerCommand(String name) {
        this.name = name;
    }

    protected void requirePermission(String permission) {
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public abstract void execute(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef);
}
