package com.hypixel.hytale.component;

/** Stand-in for the Hytale server: the key under which a resource is kept in a {@link Store}. */
public final class ResourceType<ECS, T> {
}
