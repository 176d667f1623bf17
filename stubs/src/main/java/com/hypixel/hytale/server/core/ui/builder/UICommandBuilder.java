package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Hytale server: the .ui documents a page appends and the values it sets. */
public final class UICommandBuilder {
    private final List<String> documents = new ArrayList<>();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void append(String document) {
        documents.add(document);
    }

    /** Sets a property, e.g. "#SleepTime.Value"; a later set of the same selector wins. */
    public void set(String selector, Object value) {
        values.put(selector, value);
    }

    public List<String> getDocuments() {
        return documents;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
