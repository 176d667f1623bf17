/*
 * Keeps a logger named after the plug-in, the data directory from its init record and three
 * in-memory registries; setup, start and shutdown do nothing here.
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;
import java.util.function.Consumer;

/** Stand-in for the Hytale server: the base of a plug-in, with its registries. */
public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final HytaleLogger logger;
    private final Registry<DelayedEntitySystem<EntityStore>> entityStoreRegistry = new Registry<>();
    private final Registry<AbstractPlayerCommand> commandRegistry = new Registry<>();
    private final Registry<Consumer<PlayerConnectEvent>> eventRegistry = new Registry<>();

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
        this.logger = new HytaleLogger(init.name());
    }

    public void setup() {
    }

    public void start() {
    }

    public void shutdown() {
    }

    public HytaleLogger getLogger() {
        return logger;
    }

    public Path getDataDirectory() {
        return init.dataDirectory();
    }

    public Registry<DelayedEntitySystem<EntityStore>> getEntityStoreRegistry() {
        return entityStoreRegistry;
    }

    public Registry<AbstractPlayerCommand> getCommandRegistry() {
        return commandRegistry;
    }

    public Registry<Consumer<PlayerConnectEvent>> getEventRegistry() {
        return eventRegistry;
    }
}
