package com.hypixel.hytale.component;

/** Stand-in for the Hytale server: a handle to one entity in a {@link Store}. */
public final class Ref<ECS> {
}
