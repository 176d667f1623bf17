package com.hypixel.hytale.protocol;

/** Stand-in for the Hytale server: kinds of mount; a bed is a block mount. */
public enum MountController {
    BlockMount
}
