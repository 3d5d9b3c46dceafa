// Stand-in for the Paper API: a plugin loaded from its plugin.yml, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin extends Plugin {
    private PluginMeta meta;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    public JavaPlugin() {
        super(null);
    }

    public void init(String pluginName, String version, File folder, Map<String, PluginCommand> pluginCommands) {
        name = pluginName;
        meta = new PluginMeta(version);
        dataFolder = folder;
        commands = pluginCommands;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Paper, no defaults are set from the config.yml inside the jar, so keys missing from
     * the data folder's file do not fall back to bundled values.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public PluginCommand getCommand(String commandName) {
        return commands.get(commandName);
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
