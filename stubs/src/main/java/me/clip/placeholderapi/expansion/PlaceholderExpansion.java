// Stand-in for PlaceholderAPI: a set of placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import org.bukkit.OfflinePlayer;

import standin.Server;

/**
 * register() always returns true here, replacing any expansion with the same identifier;
 * PlaceholderAPI can refuse a registration and return false.
 */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        Server.current.expansions.put(getIdentifier().toLowerCase(Locale.ROOT), this);
        return true;
    }
}
