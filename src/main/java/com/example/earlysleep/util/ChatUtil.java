/*
 * Builds coloured raw-text chat messages and sends the sleep progress and night-skip notices to
 * each player in a given collection.
 */
package com.example.earlysleep.util;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.awt.Color;
import java.util.Collection;

/** Chat lines sent to players. */
public final class ChatUtil {
    private ChatUtil() {
    }

    public static Message createMessage(String text, Color color) {
        return Message.raw(text).color(color);
    }

    /** Tells every player how many sleep of how many needed, e.g. "1/2 players sleeping. Still awake: Bob". */
    public static void broadcastSleepProgress(Collection<PlayerRef> players, int sleeping, int required, String awakeNames) {
        broadcast(players, createMessage("[EarlySleep] " + sleeping + "/" + required
                + " players sleeping. Still awake: " + awakeNames, Color.YELLOW));
    }

    public static void broadcastNightSkip(Collection<PlayerRef> players, int required) {
        // Green, unlike the yellow progress line; e.g. required 2 gives "[EarlySleep] Enough
        // players slept (2 needed). The night is skipped."
        broadcast(players, createMessage("[EarlySleep] Enough players slept (" + required
                + " needed). The night is skipped.", Color.GREEN));
    }

    /**
     * One message object is built by the caller and sent to each player in turn; an empty
     * collection sends nothing.
     */
    private static void broadcast(Collection<PlayerRef> players, Message message) {
        for (PlayerRef player : players) {
            player.sendMessage(message);
        }
    }
}
