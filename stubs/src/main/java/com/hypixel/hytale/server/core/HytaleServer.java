package com.hypixel.hytale.server.core;

import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSleep;
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence;
import com.hypixel.hytale.builtin.beds.sleep.resources.WorldSlumber;
import com.hypixel.hytale.builtin.beds.sleep.resources.WorldSomnolence;
import com.hypixel.hytale.builtin.mounts.MountedComponent;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.MountController;
import com.hypixel.hytale.server.core.asset.type.gameplay.sleep.SleepConfig;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the Hytale server: a console that loads the plug-in named by manifest.json, runs one
 * world named "default" and takes typed commands (see the README). The server's own sleep logic,
 * time flow and rendering are not rebuilt: the commands set them.
 */
public final class HytaleServer {
    private static final Pattern MANIFEST_ENTRY = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");
    private final World world = new World("default");
    private final JavaPlugin plugin;

    /** Loads the plug-in with its data directory mods/NAME/ under the working directory, then starts it. */
    public HytaleServer(Path workingDirectory) throws Exception {
        new Universe(Map.of(world.getName(), world));
        Map<String, String> manifest = new HashMap<>();
        try (InputStream in = HytaleServer.class.getClassLoader().getResourceAsStream("manifest.json")) {
            // This regex picks up every "key": "value" pair of string values at any depth, with a
            // later duplicate key replacing an earlier one, and skips numbers, arrays and nested
            // structure, unlike the server, which reads manifest.json as JSON.
            MANIFEST_ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8)).results()
                    .forEach(entry -> manifest.put(entry.group(1), entry.group(2)));
        }
        String name = manifest.get("Name");
        plugin = (JavaPlugin) Class.forName(manifest.get("Main")).getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(name, workingDirectory.resolve("mods").resolve(name)));
        plugin.setup();
        plugin.getEntityStoreRegistry().forEach(world::addSystem);
        plugin.start();
    }

    public static void main(String[] args) throws Exception {
        HytaleServer server = new HytaleServer(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.command(line)) {
            // Each line is handled by command.
        }
        server.stop();
    }

    public void stop() {
        plugin.shutdown();
        world.shutdown();
    }

    /** Runs one console line and prints what goes wrong; false once the line is "stop". */
    public boolean command(String line) {
        String[] args = line.trim().split("\\s+");
        try {
            switch (args[0]) {
                case "stop" -> {
                    return false;
                }
                case "" -> { }
                case "wait" -> Thread.sleep(Long.parseLong(args[1]));
                default -> world.run(() -> onWorldThread(args, world.getEntityStore().getStore()));
            }
        } catch (Exception e) {
            System.out.println("error: " + e.getMessage());
        }
        return true;
    }

    private void onWorldThread(String[] args, Store<EntityStore> store) {
        switch (args[0]) {
            case "join" -> join(args[1], args.length > 2 && args[2].equals("admin"), store);
            case "time" -> {
                WorldTimeResource time = store.getResource(WorldTimeResource.getResourceType());
                Instant at = time.getGameDateTime().toLocalDate().atTime(LocalTime.parse(args[1])).toInstant(ZoneOffset.UTC);
                time.setGameTime(at, world, store);
            }
            case "engine-slumber" -> store.getResource(WorldSomnolence.getResourceType())
                    .setState(args[1].equals("on") ? new WorldSlumber() : null);
            case "status" -> status(store);
            case "leave", "bed", "slumber", "wake", "hurt", "cmd", "ui", "dismiss" -> onPlayer(args, store, player(args[1]));
            default -> throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    private void join(String name, boolean admin, Store<EntityStore> store) {
        Ref<EntityStore> ref = store.addEntity();
        PlayerRef player = new PlayerRef(ref, name, admin);
        store.putComponent(ref, PlayerRef.getComponentType(), player);
        store.putComponent(ref, PlayerSomnolence.getComponentType(), PlayerSomnolence.AWAKE);
        store.putComponent(ref, EntityStatMap.getComponentType(), new EntityStatMap(100F));
        store.putComponent(ref, EffectControllerComponent.getComponentType(), new EffectControllerComponent());
        world.getPlayerRefs().add(player);
        plugin.getEventRegistry().forEach(listener -> listener.accept(new PlayerConnectEvent(player)));
    }

    private void onPlayer(String[] args, Store<EntityStore> store, PlayerRef player) {
        Ref<EntityStore> ref = player.getReference();
        switch (args[0]) {
            case "leave" -> {
                world.getPlayerRefs().remove(player);
                store.removeEntity(ref);
                player.disconnect();
            }
            case "bed" -> {
                store.putComponent(ref, MountedComponent.getComponentType(), new MountedComponent(MountController.BlockMount));
                store.putComponent(ref, PlayerSomnolence.getComponentType(), new PlayerSomnolence(new PlayerSleep.NoddingOff(Instant.now())));
            }
            case "slumber" -> store.putComponent(ref, PlayerSomnolence.getComponentType(), new PlayerSomnolence(new PlayerSleep.Slumber()));
            case "wake" -> {
                store.putComponent(ref, PlayerSomnolence.getComponentType(), PlayerSomnolence.AWAKE);
                store.tryRemoveComponent(ref, MountedComponent.getComponentType());
            }
            case "hurt" -> {
                EntityStatMap stats = store.getComponent(ref, EntityStatMap.getComponentType());
                int health = DefaultEntityStatTypes.getHealth();
                stats.setStatValue(health, stats.get(health) - Float.parseFloat(args[2]));
            }
            case "cmd" -> {
                AbstractPlayerCommand command = null;
                for (AbstractPlayerCommand registered : plugin.getCommandRegistry()) {
                    if (registered.getName().equals(args[2])) command = registered;
                }
                if (command == null) throw new IllegalArgumentException("unknown command /" + args[2]);
                if (command.getPermission() != null && !player.hasPermission(command.getPermission())) {
                    player.sendMessage(Message.raw("You do not have permission to use /" + args[2] + "."));
                    return;
                }
                command.execute(store, ref, player);
            }
            case "ui" -> {
                Map<String, String> data = new LinkedHashMap<>();
                Arrays.stream(args, 2, args.length).map(pair -> pair.split("=", 2))
                        .forEach(pair -> data.put(pair[0], pair.length > 1 ? pair[1] : ""));
                player.getPageManager().handleEvent(ref, store, data);
            }
            case "dismiss" -> player.getPageManager().dismiss(ref, store);
        }
    }

    private PlayerRef player(String name) {
        return world.getPlayerRefs().stream().filter(player -> player.getUsername().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    private void status(Store<EntityStore> store) {
        SleepConfig engine = world.getGameplayConfig().getWorldConfig().getSleepConfig();
        System.out.println("[status] time " + store.getResource(WorldTimeResource.getResourceType()).getGameDateTime()
                + ", engine sleep window " + Arrays.toString(engine.getAllowedSleepHoursRange())
                + ", wake-up hour " + engine.getWakeUpHour()
                + (store.getResource(WorldSomnolence.getResourceType()).getState() instanceof WorldSlumber ? ", engine slumber" : ""));
        for (PlayerRef player : world.getPlayerRefs()) {
            Ref<EntityStore> ref = player.getReference();
            MountedComponent mount = store.getComponent(ref, MountedComponent.getComponentType());
            System.out.println("[status] " + player.getUsername()
                    + ": " + store.getComponent(ref, PlayerSomnolence.getComponentType()).getSleepState().getClass().getSimpleName()
                    + ", health " + store.getComponent(ref, EntityStatMap.getComponentType()).get(DefaultEntityStatTypes.getHealth())
                    + ", effects " + store.getComponent(ref, EffectControllerComponent.getComponentType()).getActiveEffects()
                    + ", mount " + (mount == null ? "none" : mount.getControllerType()));
        }
    }
}
