package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

/** Stand-in for the Hytale server: what the server hands a plug-in it creates. */
public record JavaPluginInit(String name, Path dataDirectory) {
}
