/*
 * Runs SqliteCrateStorage on a data.db file in a JUnit temporary folder, checking per-crate
 * virtual key counts and the daily claim record. Because @TempDir is an instance field, each test
 * gets its own folder and so a fresh database.
 */
package ua.brabetro.simplecrates.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteCrateStorageTest {
    @TempDir
    Path folder;

    @Test
    void keysArePerCrateAndConsumingAtZeroFails() {
        UUID player = UUID.randomUUID();
        SqliteCrateStorage storage = new SqliteCrateStorage(folder.resolve("data.db").toFile());
        assertFalse(storage.consumeVirtualKey(player, "a"));
        storage.addVirtualKeys(player, "a", 1);
        // Two adds of 1 stack to 2, shown by the two consumes that succeed below.
        storage.addVirtualKeys(player, "a", 1);
        assertFalse(storage.consumeVirtualKey(player, "b"));
        assertTrue(storage.consumeVirtualKey(player, "a"));
        assertTrue(storage.consumeVirtualKey(player, "a"));
        // At zero a consume fails and the count stays 0 rather than going negative.
        assertFalse(storage.consumeVirtualKey(player, "a"));
        assertEquals(0, storage.getVirtualKeys(player, "a"));
        storage.close();
    }

    @Test
    void dailyClaimIsReplacedAndKeptOnDisk() {
        UUID player = UUID.randomUUID();
        SqliteCrateStorage storage = new SqliteCrateStorage(folder.resolve("data.db").toFile());
        assertNull(storage.getDailyClaim(player));
        storage.saveDailyClaim(player, 1000L, 1);
        storage.saveDailyClaim(player, 2000L, 2);
        // Closing before reopening the same file makes the check read what was written to disk.
        storage.close();
        SqliteCrateStorage reopened = new SqliteCrateStorage(folder.resolve("data.db").toFile());
        assertEquals(new SqliteCrateStorage.DailyClaimRecord(2000L, 2), reopened.getDailyClaim(player));
        reopened.close();
    }
}
