package com.hypixel.hytale.server.core.asset.type.entityeffect.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Hytale server: an effect asset, read from Server/Entity/Effects/ID.json in the
 * asset packs on the classpath. Only its duration in seconds is read.
 */
public record EntityEffect(String id, float duration) {
    private static final Pattern DURATION = Pattern.compile("\"Duration\"\\s*:\\s*([0-9.]+)");

    /** The effect with this id, or null when no asset pack has it. */
    public static EntityEffect getAsset(String id) {
        try (InputStream in = EntityEffect.class.getClassLoader().getResourceAsStream("Server/Entity/Effects/" + id + ".json")) {
            if (in == null) return null;
            Matcher duration = DURATION.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return new EntityEffect(id, duration.find() ? Float.parseFloat(duration.group(1)) : 0F);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
