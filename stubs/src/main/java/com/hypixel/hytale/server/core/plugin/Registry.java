package com.hypixel.hytale.server.core.plugin;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Hytale server: what a plug-in registers of one kind, read by the server. */
public final class Registry<T> implements Iterable<T> {
    private final List<T> entries = new CopyOnWriteArrayList<>();

    public void register(T entry) {
        entries.add(entry);
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
