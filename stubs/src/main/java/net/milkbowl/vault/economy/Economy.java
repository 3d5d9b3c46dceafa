// Stand-in for Vault's API: an in-memory economy that keeps balances.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Economy {
    /**
     * Vault's Economy is an interface; here balances live in this map.
     */
    private final Map<UUID, Double> balances = new HashMap<>();

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !Double.isFinite(amount)) {
            return new EconomyResponse(false);
        }
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(true);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }
}
