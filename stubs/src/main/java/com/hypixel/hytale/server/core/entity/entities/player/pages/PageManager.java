package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the Hytale server: shows one player's custom page on standard output. Every element
 * id that the page sets or binds must stand in the .ui documents it appended.
 */
public final class PageManager {
    private static final Pattern ELEMENT_ID = Pattern.compile("#(\\w+)");
    private final PlayerRef player;
    private volatile InteractiveCustomUIPage<?> page;
    private volatile Set<String> ids = Set.of();

    public PageManager(PlayerRef player) {
        this.player = player;
    }

    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        page.build(ref, commands, events, store);
        Set<String> found = new HashSet<>();
        for (String document : commands.getDocuments()) {
            try (InputStream in = PageManager.class.getClassLoader().getResourceAsStream("Common/UI/Custom/" + document)) {
                if (in == null) throw new IllegalStateException("UI document not found: " + document);
                ELEMENT_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8)).results()
                        .forEach(id -> found.add(id.group(1)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        ids = found;
        events.getBindings().keySet().forEach(this::checkSelector);
        show(commands);
        events.getBindings().forEach((selector, binding) -> print("bind " + selector + " " + binding));
        this.page = page;
    }

    void update(InteractiveCustomUIPage<?> from, UICommandBuilder commands) {
        if (from == page) show(commands);
    }

    void close(InteractiveCustomUIPage<?> from) {
        if (from != page) return;
        page = null;
        print("closed");
    }

    public void dismiss(Ref<EntityStore> ref, Store<EntityStore> store) {
        InteractiveCustomUIPage<?> dismissed = currentPage();
        page = null;
        dismissed.onDismiss(ref, store);
        print("dismissed");
    }

    /** Hands the values of a UI event to the open page. */
    public void handleEvent(Ref<EntityStore> ref, Store<EntityStore> store, Map<String, String> data) {
        currentPage().handleEvent(ref, store, data);
    }

    private InteractiveCustomUIPage<?> currentPage() {
        InteractiveCustomUIPage<?> current = page;
        if (current == null) throw new IllegalStateException(player.getUsername() + " has no page open");
        return current;
    }

    private void show(UICommandBuilder commands) {
        commands.getValues().keySet().forEach(selector -> checkSelector(selector.substring(0, selector.lastIndexOf('.'))));
        commands.getDocuments().forEach(document -> print("append " + document));
        commands.getValues().forEach((selector, value) -> print("set " + selector + " = " + value));
    }

    private void checkSelector(String selector) {
        for (String element : selector.split(" ")) {
            if (!ids.contains(element.substring(1))) {
                throw new IllegalStateException("No element " + element + " in the page's .ui document");
            }
        }
    }

    /**
     * Writes to standard output, unlike Hytale, which sends the page's commands and event bindings
     * to the player's client.
     */
    private void print(String line) {
        System.out.println("[ui " + player.getUsername() + "] " + line);
    }
}
