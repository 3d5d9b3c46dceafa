// Stand-in server: loads plugins by their plugin.yml, registers Vault's economy and PlaceholderAPI, runs ticks and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public static Server current;

    public final PluginManager pluginManager = new PluginManager();
    public final ServicesManager servicesManager = new ServicesManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    public final Economy economy = new Economy();
    public final Map<String, PlaceholderExpansion> expansions = new HashMap<>();
    public final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final File folder;
    private final StringBuilder output = new StringBuilder();

    public Server(File folder) {
        this.folder = folder;
        current = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> own = new HashMap<>();
        // Only command names are registered, so plugin.yml aliases are not read, unlike Paper,
        // which also registers aliases and the pluginname:command forms.
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((name, settings) -> {
                Object permission = settings instanceof Map<?, ?> map ? map.get("permission") : null;
                own.put(String.valueOf(name), new PluginCommand(String.valueOf(name), permission == null ? null : String.valueOf(permission)));
            });
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(name, String.valueOf(description.get("version")), new File(folder, "plugins/" + name), own);
        commands.putAll(own);
        loaded.add(plugin);
    }

    public void start() {
        servicesManager.register(Economy.class, economy);
        pluginManager.plugins.put("Vault", new Plugin("Vault"));
        pluginManager.plugins.put("PlaceholderAPI", new Plugin("PlaceholderAPI"));
        // Plugins are enabled in load order, which follows the plugins folder listing with no
        // defined order, and not sorted by depend or softdepend as Paper does.
        for (JavaPlugin plugin : loaded) {
            pluginManager.plugins.put(plugin.getName(), plugin);
            plugin.onEnable();
            print("[server] enabled " + plugin.getName() + " " + plugin.getPluginMeta().getVersion());
        }
    }

    public void stop() {
        // Plugins are disabled in the order they were enabled, while Paper disables them in
        // reverse.
        for (JavaPlugin plugin : loaded) {
            plugin.onDisable();
            print("[server] disabled " + plugin.getName());
        }
    }

    public void print(String line) {
        output.append(line).append('\n');
        System.out.println(line);
    }

    public String run(String line) {
        int mark = output.length();
        try {
            handle(line.trim(), line.trim().split("\\s+"));
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            print("[server] error: " + ex);
        }
        return output.substring(mark);
    }

    private void handle(String line, String[] words) {
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> players.computeIfAbsent(words[1], name -> new Player(idOf(name), name, world("world"))).setOnline(true);
            case "quit" -> player.setOnline(false);
            case "op" -> ops.add(words[1]);
            case "look" -> player.setTargetBlock(new Block(world(words[2]),
                    Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5])));
            case "click" -> pluginManager.callEvent(new PlayerInteractEvent(player,
                    words[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, player.getTargetBlockExact(5), EquipmentSlot.HAND));
            case "as" -> dispatch(player, line.split("\\s+", 3)[2]);
            case "slot" -> clickSlot(player, Integer.parseInt(words[2]));
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    scheduler.tick();
                }
            }
            case "inv" -> list("[inv " + words[1] + "]", player.getInventory());
            case "view" -> {
                Inventory top = player.getOpenInventory().getTopInventory();
                print("[view " + words[1] + "] " + plain(top.getTitle()));
                list("[view " + words[1] + "]", top);
            }
            case "money" -> print("[money " + words[1] + "] " + economy.getBalance(player));
            case "papi" -> print("[papi " + words[1] + "] " + PlaceholderAPI.setPlaceholders(
                    player != null ? player : new OfflinePlayer(idOf(words[1]), words[1]), line.split("\\s+", 3)[2]));
            default -> dispatch(console, line);
        }
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            if (sender == console) {
                print("[console] /" + commandLine);
            } else {
                sender.sendMessage(Component.text("Unknown command: " + parts[0]));
            }
            return false;
        }
        if (command.getPermission() != null && sender instanceof Player && !ops.contains(sender.getName())) {
            sender.sendMessage(Component.text("You do not have permission to use /" + command.getName() + "."));
            return true;
        }
        return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void clickSlot(Player player, int slot) {
        Inventory top = player.getOpenInventory().getTopInventory();
        InventoryClickEvent event = new InventoryClickEvent(top);
        pluginManager.callEvent(event);
        ItemStack item = top.getItem(slot);
        if (!event.isCancelled() && item != null) {
            top.setItem(slot, null);
            player.getInventory().addItem(item).values().forEach(left -> top.setItem(slot, left));
        }
    }

    private void list(String label, Inventory inventory) {
        inventory.contents().forEach((slot, item) -> print(label + " " + slot + ": " + item));
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    private static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
