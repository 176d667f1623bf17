package com.hypixel.hytale.protocol.packets.interface_;

/** Stand-in for the Hytale server: the UI events a page can bind. */
public enum CustomUIEventBindingType {
    Activating,
    ValueChanged
}
