package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Hytale server: the events a page binds, by element selector. */
public final class UIEventBuilder {
    private final Map<String, String> bindings = new LinkedHashMap<>();

    public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data) {
        addEventBinding(type, selector, data, true);
    }

    /**
     * The locksInterface argument is ignored in this stub, while the Hytale server sends it with
     * the binding to the client.
     */
    public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) {
        bindings.put(selector, type + " " + data);
    }

    public Map<String, String> getBindings() {
        return bindings;
    }
}
