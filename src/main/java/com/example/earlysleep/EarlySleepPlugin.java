/*
 * Builds the plug-in's parts at setup: one config and one wake-up tracker are shared by the sleep
 * manager and by the wake-up effect system registered on the entity store, and the settings
 * command and a join listener are registered too. start and shutdown only hand off to the manager
 * that setup created. The join listener reads a new config snapshot on each connect, so a saved
 * change reaches the next player who joins.
 */
package com.example.earlysleep;

import com.example.earlysleep.command.SleepSettingsCommand;
import com.example.earlysleep.config.SleepConfig;
import com.example.earlysleep.service.BuffEffectService;
import com.example.earlysleep.service.HealthRecoveryService;
import com.example.earlysleep.service.SleepManager;
import com.example.earlysleep.service.WakeUpEffectSystem;
import com.example.earlysleep.service.WakeUpTracker;
import com.example.earlysleep.util.ChatUtil;
import com.example.earlysleep.util.TimeParser;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;

import java.awt.Color;

/** Lets players skip the night once enough of them sleep, and wakes them healed and buffed. */
public class EarlySleepPlugin extends JavaPlugin {
    private SleepConfig config;
    private SleepManager manager;

    public EarlySleepPlugin(JavaPluginInit init) {
        super(init);
    }

    @Override
    public void setup() {
        config = new SleepConfig(getDataDirectory().resolve("config.properties"));
        // The same tracker instance goes to both the manager and the effect system below.
        WakeUpTracker tracker = new WakeUpTracker();
        manager = new SleepManager(config, tracker, getLogger());
        getEntityStoreRegistry().register(new WakeUpEffectSystem(config, tracker, new HealthRecoveryService(), new BuffEffectService()));
        getCommandRegistry().register(new SleepSettingsCommand(manager, config));
        getEventRegistry().register(this::onPlayerJoin);
    }

    @Override
    public void start() {
        manager.init();
    }

    @Override
    public void shutdown() {
        manager.shutdown();
    }

    /** Tells a joining player the sleep rules, while the load message is turned on. */
    private void onPlayerJoin(PlayerConnectEvent event) {
        SleepConfig.Settings settings = config.snapshot().settings();
        // The flag is read again on every join, so turning the message off on the settings page
        // applies to the next join without a restart.
        if (!settings.loadMessageEnabled()) return;
        String threshold = settings.sleepThreshold();
        // A threshold ending in % reads as a share, e.g. "50% of players"; any other value reads
        // as a count, e.g. "2 players".
        event.getPlayerRef().sendMessage(ChatUtil.createMessage("[EarlySleep] Sleep from "
                + TimeParser.formatTime(settings.sleepStart()) + " to " + TimeParser.formatTime(settings.wakeUpTime()) + ": "
                + (threshold.endsWith("%") ? threshold + " of players" : threshold + " players")
                + " must sleep to skip the night.", Color.YELLOW));
    }
}
