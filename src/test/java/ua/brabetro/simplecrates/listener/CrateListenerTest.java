/*
 * Drives CrateListener with clicks on a bound block, through console lines and direct events. A
 * right-click with a physical or virtual key spins and pays once, while a left-click previews
 * without letting items out. Clicks without a key, during a spin, with the off hand or on an
 * unbound block are refused or ignored. Rewards without animation arrive at once and spill onto
 * the ground, and stopping the server mid-spin still pays out.
 */
package ua.brabetro.simplecrates.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.brabetro.simplecrates.TestServer;
import ua.brabetro.simplecrates.model.CrateModels.BlockKey;
import ua.brabetro.simplecrates.storage.SqliteCrateStorage;

class CrateListenerTest {
    @TempDir
    Path folder;

    /** Binds block 0 64 0 to the prize crate and has alice look at it. */
    private static Player aliceAtCrate(TestServer ts) {
        // Binds the block through the config before the player joins, so no command or op is
        // needed.
        ts.plugin().getCrateConfig().bindBlock(new BlockKey("world", 0, 64, 0), "prize");
        Player alice = ts.join("alice");
        ts.run("look alice world 0 64 0");
        return alice;
    }

    @Test
    void rightClickWithAKeySpinsAndDeliversTheRewardOnce() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = aliceAtCrate(ts);
            ts.run("crate givekey alice prize 2");
            // Two ticks of 100 run the spin well past its end; the win message and the /say
            // command must still appear exactly once.
            String out = ts.run("click alice right", "view alice", "tick 100", "tick 100");
            assertTrue(out.contains("[view alice] Opening Prize Crate"));
            // split with limit -1 counts occurrences as the number of pieces minus one.
            assertEquals(1, out.split("\\[alice] won Diamond Pack", -1).length - 1);
            assertEquals(1, out.split("\\[console] /say alice won", -1).length - 1);
            assertTrue(out.contains("[broadcast] alice won Diamond Pack from Prize Crate"));
            // One of the two keys is used, and the reward lands in the next slot.
            assertEquals(1, alice.getInventory().getItem(0).getAmount());
            assertEquals("5 x DIAMOND", alice.getInventory().getItem(1).toString());
            // The reward's $100 is paid through the economy.
            assertEquals("[money alice] 100.0\n", ts.run("money alice"));
        }
    }

    @Test
    void leftClickShowsThePreviewAndNothingCanBeTakenOut() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = aliceAtCrate(ts);
            // Clicking slot 0 of the preview must not move anything into the player's inventory.
            String view = ts.run("click alice left", "slot alice 0", "view alice");
            assertTrue(view.startsWith("[view alice] Preview: Prize Crate\n"
                    + "[view alice] 0: 5 x DIAMOND \"Diamond Pack\" [Cash: $100.00 | Chance: 100.0%]\n"));
            assertTrue(alice.getInventory().contents().isEmpty());
            // A drag has no console line, so the event is built and fired directly on the open top
            // inventory.
            InventoryDragEvent drag = new InventoryDragEvent(alice.getOpenInventory().getTopInventory());
            ts.server.pluginManager.callEvent(drag);
            assertTrue(drag.isCancelled());
        }
    }

    @Test
    void usesTheVirtualPoolAndRefusesWithoutAKeyOrDuringASpin() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = aliceAtCrate(ts);
            SqliteCrateStorage storage = ts.plugin().getStorage();
            storage.addVirtualKeys(alice.getUniqueId(), "prize", 1);
            // The second click comes during the spin and gets the spinning reply, while the one
            // virtual key is already used.
            assertTrue(ts.run("click alice right", "click alice right").endsWith("[alice] spinning\n"));
            assertEquals(0, storage.getVirtualKeys(alice.getUniqueId(), "prize"));
            ts.run("tick 100");
            // After the spin ends, no virtual or physical key is left, so the click is refused.
            assertEquals("[alice] no key for Prize Crate\n", ts.run("click alice right"));
            assertEquals("5 x DIAMOND", alice.getInventory().getItem(0).toString());
        }
    }

    @Test
    void withoutAnimationTheRewardComesAtOnceAndWhatDoesNotFitIsDropped() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Path config = ts.dataFolder.resolve("config.yml");
            // Turns every "enabled: true" in the test config to false, which includes the
            // animation.
            Files.writeString(config, Files.readString(config).replace("enabled: true", "enabled: false"));
            Player alice = aliceAtCrate(ts);
            // 2305 keys fill 36 stacks of 64, which is 2304, and the last key is dropped.
            assertTrue(ts.run("crate reload", "crate givekey alice prize 2305").contains("[drop world] 1 x TRIPWIRE_HOOK"));
            String out = ts.run("click alice right");
            assertTrue(out.contains("[drop world] 5 x DIAMOND\n"));
            // The full inventory makes the diamonds drop, and the player is told full after the
            // win message.
            assertTrue(out.contains("[alice] won Diamond Pack\n[alice] full\n"));
            // Opening used one key from the first stack of 64.
            assertEquals(63, alice.getInventory().getItem(0).getAmount());
        }
    }

    @Test
    void stopDuringASpinGrantsTheRewardToAPlayerStillOnline() throws Exception {
        TestServer ts = new TestServer(folder, true);
        Player alice = aliceAtCrate(ts);
        // After 5 ticks the spin is still running; close stops the server, and onDisable pays the
        // reward to alice, who is still online.
        ts.run("crate givekey alice prize 1", "click alice right", "tick 5");
        ts.close();
        assertEquals("5 x DIAMOND", alice.getInventory().getItem(0).toString());
        assertEquals(100.0, ts.server.economy.getBalance(alice));
    }

    @Test
    void offHandClicksAndUnboundBlocksAreLeftAlone() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = aliceAtCrate(ts);
            ts.run("crate givekey alice prize 1");
            // The block at 0 64 0 that alice looks at.
            Block crate = alice.getTargetBlockExact(5);
            PlayerInteractEvent offHand = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, crate, EquipmentSlot.OFF_HAND);
            PlayerInteractEvent unbound = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK,
                    new Block(crate.getWorld(), 1, 64, 0), EquipmentSlot.HAND);
            ts.server.pluginManager.callEvent(offHand);
            ts.server.pluginManager.callEvent(unbound);
            // Neither event is cancelled, so the listener left both alone and the key was not
            // used.
            assertFalse(offHand.isCancelled() || unbound.isCancelled());
            assertEquals(1, alice.getInventory().getItem(0).getAmount());
        }
    }
}
