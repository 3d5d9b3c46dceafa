/*
 * Turns the texts under messages: in config.yml into components. {name} placeholders are
 * replaced first, then & colour codes are read by adventure's legacy serializer, so a placeholder
 * value may carry colours of its own. Item names and inventory titles are not italic.
 */
package ua.brabetro.simplecrates.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class MessageUtil {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final JavaPlugin plugin;

    public MessageUtil(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** The message's text from the current config; a missing key gives the key itself. */
    public String raw(String key) {
        return plugin.getConfig().getString("messages." + key, key);
    }

    public Component parse(String text, Map<String, String> placeholders) {
        String filled = text;
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            filled = filled.replace("{" + e.getKey() + "}", e.getValue());
        }
        return LEGACY.deserialize(filled);
    }

    public Component parseGui(String text) {
        return parse(text, Map.of()).decoration(TextDecoration.ITALIC, false);
    }

    public void send(CommandSender target, String key) {
        send(target, key, Map.of());
    }

    public void send(CommandSender target, String key, Map<String, String> placeholders) {
        target.sendMessage(parse(raw(key), placeholders));
    }
}
