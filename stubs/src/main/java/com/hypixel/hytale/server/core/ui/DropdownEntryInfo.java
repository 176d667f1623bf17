package com.hypixel.hytale.server.core.ui;

/** Stand-in for the Hytale server: one entry of a dropdown. */
public record DropdownEntryInfo(LocalizableString label, String value) {
}
