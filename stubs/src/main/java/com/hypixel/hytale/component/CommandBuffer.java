package com.hypixel.hytale.component;

/** Stand-in for the Hytale server: handed to entity systems; the stand-in queues nothing in it. */
public final class CommandBuffer<ECS> {
}
