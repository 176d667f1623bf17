/*
 * Registers the earlysleep player command, limited to the settings page's admin permission. Each
 * run opens a new settings page for the caller, built on the shared manager and config.
 */
package com.example.earlysleep.command;

import com.example.earlysleep.config.SleepConfig;
import com.example.earlysleep.service.SleepManager;
import com.example.earlysleep.ui.SleepSettingsPage;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** /earlysleep opens the settings page for an admin. */
public class SleepSettingsCommand extends AbstractPlayerCommand {
    private final SleepManager manager;
    private final SleepConfig config;

    public SleepSettingsCommand(SleepManager manager, SleepConfig config) {
        super("earlysleep");
        this.manager = manager;
        this.config = config;
        requirePermission(SleepSettingsPage.ADMIN_PERMISSION);
    }

    @Override
    public void execute(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef) {
        // Each call makes a new page, so two admins can each have a page open over the same
        // config.
        playerRef.getPageManager().openCustomPage(ref, store, new SleepSettingsPage(playerRef, manager, config));
    }
}
