/*
 * The plugin's entry point. onEnable writes the default config.yml, loads the crate settings, opens
 * the SQLite storage in the data folder, wires the economy hook, messages and crate service to the
 * commands and the listener, and registers the placeholders when PlaceholderAPI is present.
 * onDisable resolves the spins still running and then closes the storage.
 */
package ua.brabetro.simplecrates;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import ua.brabetro.simplecrates.command.CrateCommand;
import ua.brabetro.simplecrates.command.DailyCommand;
import ua.brabetro.simplecrates.config.CrateConfig;
import ua.brabetro.simplecrates.economy.EconomyHook;
import ua.brabetro.simplecrates.hook.CratePlaceholderExpansion;
import ua.brabetro.simplecrates.listener.CrateListener;
import ua.brabetro.simplecrates.service.CrateService;
import ua.brabetro.simplecrates.storage.SqliteCrateStorage;
import ua.brabetro.simplecrates.util.MessageUtil;

public class SimpleCratesPlugin extends JavaPlugin {
    private CrateConfig crateConfig;
    private SqliteCrateStorage storage;
    private CrateService crateService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        crateConfig = new CrateConfig(this);
        crateConfig.reload();
        storage = new SqliteCrateStorage(new File(getDataFolder(), "data.db"));
        EconomyHook economy = new EconomyHook(this);
        MessageUtil messages = new MessageUtil(this);
        crateService = new CrateService(this, crateConfig, storage, economy, messages);

        getCommand("crate").setExecutor(new CrateCommand(crateConfig, crateService, messages));
        getCommand("daily").setExecutor(new DailyCommand(crateService, messages));
        Bukkit.getPluginManager().registerEvents(new CrateListener(crateConfig, crateService), this);
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new CratePlaceholderExpansion(this).register();
        }
    }

    @Override
    public void onDisable() {
        if (crateService != null) {
            crateService.finishAllActiveSpinsOnDisable();
        }
        if (storage != null) {
            storage.close();
        }
    }

    public SqliteCrateStorage getStorage() {
        return storage;
    }

    public CrateConfig getCrateConfig() {
        return crateConfig;
    }

    public CrateService getCrateService() {
        return crateService;
    }
}
