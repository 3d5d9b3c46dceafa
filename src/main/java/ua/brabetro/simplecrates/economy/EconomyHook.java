/*
 * Finds the Vault economy provider through the Bukkit services manager and pays cash rewards
 * through it. The provider is looked up once at construction and again on demand while it is
 * missing, so a provider that registers later is still picked up. Deposits report success only
 * when the provider confirms the transaction.
 */
package ua.brabetro.simplecrates.economy;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EconomyHook {
    private final JavaPlugin plugin;
    /**
     * Volatile, so a provider set by refresh() on one thread is seen by callers on other threads.
     */
    private volatile Economy economy;

    public EconomyHook(JavaPlugin plugin) {
        this.plugin = plugin;
        refresh();
    }

    public boolean refresh() {
        // Without the Vault plugin, any earlier provider is cleared, not kept.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            economy = null;
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        economy = rsp != null ? rsp.getProvider() : null;
        return economy != null;
    }

    public boolean isReady() {
        // Retries the lookup only while no provider is held; a cached provider is never
        // re-checked.
        return economy != null || refresh();
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        // Zero, negative, NaN and infinite amounts are refused before any provider lookup.
        if (amount <= 0D || !Double.isFinite(amount)) {
            return false;
        }
        if (!isReady()) {
            plugin.getLogger().warning("Vault economy provider is not available; skipped cash reward of " + amount);
            return false;
        }
        EconomyResponse resp = economy.depositPlayer(player, amount);
        return resp != null && resp.transactionSuccess();
    }
}
