package com.hypixel.hytale.server.core.ui;

/** Stand-in for the Hytale server: text shown in a UI, here never translated. */
public record LocalizableString(String text) {
    public static LocalizableString fromString(String text) {
        return new LocalizableString(text);
    }
}
