package com.hypixel.hytale.component;

/** Stand-in for the Hytale server: the key under which a component is kept in a {@link Store}. */
public final class ComponentType<ECS, T> {
}
