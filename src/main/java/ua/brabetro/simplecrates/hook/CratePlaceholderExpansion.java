/*
 * Exposes crate data to PlaceholderAPI under the "simplecrates" identifier. onRequest lowercases
 * the parameter and answers three forms: keys_<crate> with the player's virtual key count from
 * storage, daily_streak with the stored streak day, and daily_ready by comparing the time since
 * the last claim with the configured daily cooldown. Unknown parameters return null, which
 * PlaceholderAPI treats as an unrecognized placeholder.
 */
package ua.brabetro.simplecrates.hook;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

import ua.brabetro.simplecrates.SimpleCratesPlugin;
import ua.brabetro.simplecrates.storage.SqliteCrateStorage;

public class CratePlaceholderExpansion extends PlaceholderExpansion {
    private final SimpleCratesPlugin plugin;

    public CratePlaceholderExpansion(SimpleCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "simplecrates";
    }

    @Override
    public String getAuthor() {
        return "CrateDev";
    }

    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null || params == null) {
            return "";
        }
        // Lowercasing the whole parameter makes the crate id lowercase too, matching how crate ids
        // are stored elsewhere.
        String lower = params.toLowerCase(Locale.ROOT);

        if (lower.startsWith("keys_")) {
            String crateId = lower.substring("keys_".length());
            return String.valueOf(plugin.getStorage().getVirtualKeys(player.getUniqueId(), crateId));
        }
        if (lower.equals("daily_streak")) {
            SqliteCrateStorage.DailyClaimRecord rec = plugin.getStorage().getDailyClaim(player.getUniqueId());
            // A player with no claim record has streak 0.
            return rec != null ? String.valueOf(rec.streakDay()) : "0";
        }
        if (lower.equals("daily_ready")) {
            SqliteCrateStorage.DailyClaimRecord rec = plugin.getStorage().getDailyClaim(player.getUniqueId());
            // A player who has never claimed is always reported as ready.
            if (rec == null) {
                return "true";
            }
            // Ready once a full cooldown has passed: a claim 25 hours ago with a 24-hour cooldown
            // gives "true", and one 23 hours ago gives "false".
            long elapsed = System.currentTimeMillis() - rec.lastClaimMs();
            return elapsed >= plugin.getCrateConfig().getDailyCooldownMs() ? "true" : "false";
        }
        return null;
    }
}
