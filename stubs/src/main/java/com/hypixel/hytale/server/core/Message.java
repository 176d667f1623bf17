package com.hypixel.hytale.server.core;

import java.awt.Color;

/** Stand-in for the Hytale server: a chat message with a colour. */
public record Message(String getRawText, Color color) {
    public static Message raw(String text) {
        return new Message(text, Color.WHITE);
    }

    public Message color(Color color) {
        return new Message(getRawText, color);
    }
}
