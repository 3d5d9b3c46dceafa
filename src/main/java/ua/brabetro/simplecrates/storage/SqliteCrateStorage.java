/*
 * Keeps each player's virtual keys per crate and their last daily claim in a SQLite file. The
 * tables are created when missing, and every value goes in as a statement parameter. A failing
 * statement is rethrown unchecked, so callers never see a half-applied change reported as done.
 */
package ua.brabetro.simplecrates.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * Every read and write goes through the synchronized query helper, so the single connection serves
 * one caller at a time.
 */
public class SqliteCrateStorage {
    /** A player's last daily claim time and the streak day it gave. */
    public record DailyClaimRecord(long lastClaimMs, int streakDay) {
    }

    /**
     * Lets the statement lambdas throw SQLException, which query turns into an unchecked exception
     * in one place.
     */
    private interface Query<T> {
        T run(Connection connection) throws SQLException;
    }

    /**
     * One connection for the plugin's lifetime: it is opened by the constructor and closed by
     * close.
     */
    private final Connection connection;

    public SqliteCrateStorage(File file) {
        // Creates the data folder first, so the driver can create data.db on a first start.
        file.getParentFile().mkdirs();
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // The primary key (uuid, crate) allows one row per player and crate, which the ON
                // CONFLICT upsert in addVirtualKeys relies on.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS virtual_keys (uuid TEXT NOT NULL, crate TEXT NOT NULL, "
                        + "amount INTEGER NOT NULL, PRIMARY KEY (uuid, crate))");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS daily_claims (uuid TEXT PRIMARY KEY, "
                        + "last_claim_ms INTEGER NOT NULL, streak_day INTEGER NOT NULL)");
            }
        } catch (SQLException ex) {
            // Failing to open or create the tables stops construction, so onEnable fails instead
            // of running without storage.
            throw new IllegalStateException("Cannot open the SQLite storage " + file, ex);
        }
    }

    /**
     * Synchronized on this instance, so statements from different threads never share the
     * connection at the same time.
     */
    private synchronized <T> T query(Query<T> query) {
        try {
            return query.run(connection);
        } catch (SQLException ex) {
            throw new IllegalStateException("SQLite storage failed", ex);
        }
    }

    public int getVirtualKeys(UUID playerId, String crateId) {
        return query(c -> {
            try (PreparedStatement ps = c.prepareStatement("SELECT amount FROM virtual_keys WHERE uuid = ? AND crate = ?")) {
                ps.setString(1, playerId.toString());
                ps.setString(2, crateId);
                try (ResultSet rs = ps.executeQuery()) {
                    // A player with no row for the crate counts as having zero keys.
                    return rs.next() ? rs.getInt(1) : 0;
                }
            }
        });
    }

    public void addVirtualKeys(UUID playerId, String crateId, int amount) {
        query(c -> {
            // The first grant inserts the row and later grants add to it; excluded.amount is the
            // value being inserted, so 2 stored plus 3 added gives 5.
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO virtual_keys (uuid, crate, amount) VALUES (?, ?, ?) "
                    + "ON CONFLICT (uuid, crate) DO UPDATE SET amount = amount + excluded.amount")) {
                ps.setString(1, playerId.toString());
                ps.setString(2, crateId);
                ps.setInt(3, amount);
                return ps.executeUpdate();
            }
        });
    }

    /** Takes one key; false when the player has none for this crate. */
    public boolean consumeVirtualKey(UUID playerId, String crateId) {
        return query(c -> {
            try (PreparedStatement ps = c.prepareStatement(
                    "UPDATE virtual_keys SET amount = amount - 1 WHERE uuid = ? AND crate = ? AND amount > 0")) {
                ps.setString(1, playerId.toString());
                ps.setString(2, crateId);
                return ps.executeUpdate() == 1;
            }
        });
    }

    /** The player's last claim, or null when they never claimed. */
    public DailyClaimRecord getDailyClaim(UUID playerId) {
        return query(c -> {
            try (PreparedStatement ps = c.prepareStatement("SELECT last_claim_ms, streak_day FROM daily_claims WHERE uuid = ?")) {
                ps.setString(1, playerId.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? new DailyClaimRecord(rs.getLong(1), rs.getInt(2)) : null;
                }
            }
        });
    }

    public void saveDailyClaim(UUID playerId, long nowMs, int streakDay) {
        query(c -> {
            // The row keyed by uuid is overwritten, so only the latest claim and its streak day
            // are kept.
            try (PreparedStatement ps = c.prepareStatement("INSERT OR REPLACE INTO daily_claims (uuid, last_claim_ms, streak_day) VALUES (?, ?, ?)")) {
                ps.setString(1, playerId.toString());
                ps.setLong(2, nowMs);
                ps.setInt(3, streakDay);
                return ps.executeUpdate();
            }
        });
    }

    public void close() {
        query(c -> {
            // Closing through query waits for any running statement. After this, every call fails
            // with IllegalStateException, which SimpleCratesPluginTest checks.
            c.close();
            return null;
        });
    }
}
