/*
 * Checks deposits through Vault. A positive amount reaches the player's balance and zero is
 * refused. A hook created after the Vault plugin is removed refuses, and the balance stays as it
 * was.
 */
package ua.brabetro.simplecrates.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.brabetro.simplecrates.TestServer;

class EconomyHookTest {
    @TempDir
    Path folder;

    @Test
    void depositsThroughVaultAndRefusesWithoutIt() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = ts.join("alice");
            EconomyHook hook = new EconomyHook(ts.plugin());
            assertTrue(hook.deposit(alice, 12.5));
            assertFalse(hook.deposit(alice, 0));
            assertEquals("[money alice] 12.5\n", ts.run("money alice"));

            // Removing Vault from the plugin list makes the next new hook find no economy.
            ts.server.pluginManager.plugins.remove("Vault");
            assertFalse(new EconomyHook(ts.plugin()).deposit(alice, 5));
            assertEquals("[money alice] 12.5\n", ts.run("money alice"));
        }
    }
}
