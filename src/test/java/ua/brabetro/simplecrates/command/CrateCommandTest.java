/*
 * Runs /crate from the console and as an op'd player, then checks the effects. Given keys arrive
 * in the inventory as stacks. A binding set by a look and crate set comes back after a second
 * server starts on the same folder, and crate remove clears it. Each error gets its own reply and
 * gives no items.
 */
package ua.brabetro.simplecrates.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.brabetro.simplecrates.TestServer;
import ua.brabetro.simplecrates.model.CrateModels.BlockKey;

class CrateCommandTest {
    private static final BlockKey BLOCK = new BlockKey("world", 3, 64, 7);

    @TempDir
    Path folder;

    @Test
    void givekeySetAndRemoveAsTheServerRunsThem() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = ts.join("alice");
            // The 130 keys fill stacks of 64, 64 and 2. Op is needed before alice may run crate
            // set, and the final reload shows that the new binding is kept.
            ts.run("crate givekey alice prize 130", "op alice", "look alice world 3 64 7", "as alice crate set prize", "crate reload");
            assertEquals(List.of(64, 64, 2), alice.getInventory().contents().values().stream().map(ItemStack::getAmount).toList());
            assertEquals("prize", ts.plugin().getCrateService().readPhysicalKeyCrateId(alice.getInventory().getItem(0)));
            assertEquals("prize", ts.plugin().getCrateConfig().getCrateAt(BLOCK));
        }
        // A second server on the same folder must read the binding back from disk.
        try (TestServer ts = new TestServer(folder, true)) {
            assertEquals("prize", ts.plugin().getCrateConfig().getCrateAt(BLOCK));
            ts.join("alice");
            ts.run("op alice", "look alice world 3 64 7");
            // The first remove finds the binding. The second finds nothing and answers
            // not-a-crate.
            assertEquals("[alice] crate-removed\n", ts.run("as alice crate remove"));
            assertNull(ts.plugin().getCrateConfig().getCrateAt(BLOCK));
            assertEquals("[alice] not-a-crate\n", ts.run("as alice crate remove"));
        }
    }

    @Test
    void errorsSayWhatIsWrongAndGiveNothing() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = ts.join("alice");
            assertEquals("[console] bob is offline\n", ts.run("crate givekey bob prize 1"));
            assertEquals("[console] no crate nosuch; crates: prize\n", ts.run("crate givekey alice nosuch 1"));
            assertEquals("[console] bad amount 0\n", ts.run("crate givekey alice prize 0"));
            assertEquals("[console] bad amount x\n", ts.run("crate givekey alice prize x"));
            assertEquals("[console] players-only\n", ts.run("crate set prize"));
            assertEquals("[console] usage\n", ts.run("crate"));
            // Without op the server refuses before the executor runs, so only a permission reply
            // comes back.
            assertTrue(ts.run("as alice crate givekey alice prize").contains("permission"));
            ts.run("op alice");
            // alice has not looked at any block yet, so set stops at no-block and the inventory
            // stays empty.
            assertEquals("[alice] no-block\n", ts.run("as alice crate set prize"));
            assertTrue(alice.getInventory().contents().isEmpty());
        }
    }
}
