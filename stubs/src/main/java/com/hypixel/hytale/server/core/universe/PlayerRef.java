package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Hytale server: a connected player, also kept as a component of its entity.
 * An admin holds every permission; other players hold none. Chat goes to standard output.
 */
public final class PlayerRef {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>();
    private final Ref<EntityStore> reference;
    private final String username;
    private final boolean admin;
    private final PageManager pageManager = new PageManager(this);
    private volatile boolean valid = true;

    public PlayerRef(Ref<EntityStore> reference, String username, boolean admin) {
        this.reference = reference;
        this.username = username;
        this.admin = admin;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    public Ref<EntityStore> getReference() {
        return valid ? reference : null;
    }

    public String getUsername() {
        return username;
    }

    /**
     * This stub derives the UUID from the username, whereas the Hytale server gives each player
     * the UUID of their account.
     */
    public UUID getUuid() {
        return UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8));
    }

    public boolean isValid() {
        return valid;
    }

    public void disconnect() {
        valid = false;
    }

    public boolean hasPermission(String permission) {
        return admin;
    }

    public void sendMessage(Message message) {
        System.out.println("[chat " + username + "] " + message.getRawText());
    }

    public PageManager getPageManager() {
        return pageManager;
    }
}
