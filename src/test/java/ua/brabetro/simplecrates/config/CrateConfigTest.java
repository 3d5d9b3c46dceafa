/*
 * Writes YAML into config.yml, reloads the plugin's CrateConfig and checks what it keeps. Invalid
 * rewards and crates left without rewards are dropped, out-of-range settings are clamped, ids and
 * enchantment names become lower case, and daily days wrap and fall back. Bindings of crates that
 * disappear from the config are dropped.
 */
package ua.brabetro.simplecrates.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.brabetro.simplecrates.TestServer;
import ua.brabetro.simplecrates.model.CrateModels.BlockKey;
import ua.brabetro.simplecrates.model.CrateModels.CrateDefinition;
import ua.brabetro.simplecrates.model.CrateModels.CrateReward;

class CrateConfigTest {
    @TempDir
    Path folder;

    /**
     * Overwrites the whole file, so each case sees only the YAML it passes.
     */
    private CrateConfig reloadWith(TestServer ts, String yaml) throws Exception {
        Files.writeString(ts.dataFolder.resolve("config.yml"), yaml);
        CrateConfig config = ts.plugin().getCrateConfig();
        config.reload();
        return config;
    }

    @Test
    void leavesOutInvalidRewardsAndEmptyCratesAndClampsSettings() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            CrateConfig config = reloadWith(ts, String.join("\n",
                    "animation: {spin-steps: 100}",
                    "daily-rewards: {cooldown-hours: 0, streak-reset-hours: 0}",
                    "crates:",
                    "  Mixed:",
                    "    key: {material: NOPE}",
                    "    rewards:",
                    "      stack: {material: DIAMOND, amount: 100, weight: 1, enchantments: {Sharpness: 2, unbreaking: 0}}",
                    "      money: {material: GOLD_INGOT, money: 5, weight: 3}",
                    "      badmat: {material: NOPE}",
                    "      air: {material: AIR}",
                    "      zero: {material: STONE, weight: 0}",
                    "  empty:",
                    "    rewards:",
                    "      bad: {material: STONE, weight: -1}",
                    ""));
            // 100 spin steps are clamped to 40. A cooldown of 0 hours becomes 1 hour, and a streak
            // reset of 0 becomes 2 hours.
            assertEquals(40, config.getSpinSteps());
            assertEquals(3600_000L, config.getDailyCooldownMs());
            assertEquals(2 * 3600_000L, config.getDailyStreakResetMs());
            // The only reward of empty has a negative weight, so no rewards remain and the crate
            // itself is left out.
            assertNull(config.getCrate("empty"));

            // The lookup ignores case and the stored id is lower case.
            CrateDefinition crate = config.getCrate("MIXED");
            assertEquals("mixed", crate.id());
            // The unknown key material NOPE falls back to TRIPWIRE_HOOK.
            assertEquals(Material.TRIPWIRE_HOOK, crate.keyMaterial());
            // badmat, air and zero are left out, and the surviving rewards keep their YAML order.
            assertEquals(List.of("stack", "money"), crate.rewards().stream().map(CrateReward::id).toList());
            // Weights 1 and 3 add up to 4.
            assertEquals(4.0, crate.totalWeight());
            CrateReward stack = crate.rewards().get(0);
            // Amount 100 is clamped to 64. The enchantment name is lower-cased and the level-0
            // entry is dropped.
            assertEquals(64, stack.amount());
            assertEquals(java.util.Map.of("sharpness", 2), stack.enchantments());
            // Money without give-item gives no item; an item reward without money does.
            assertEquals(List.of(true, false), crate.rewards().stream().map(CrateReward::giveItem).toList());
        }
    }

    @Test
    void dailyDayWrapsOverTheHighestDayAndFallsBackToTheLowest() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            CrateConfig config = reloadWith(ts, "daily-rewards:\n  days:\n    1: {money: 1}\n    2: {money: 2}\n"
                    + "    5: {money: 5}\n    x: {money: 9}\n");
            // The key x is not a number and is skipped, so the days are 1, 2 and 5.
            assertEquals(5, config.getMaxDailyDay());
            assertEquals(5, config.getDailyDay(5).day());
            // Day 7 wraps over 5 to 2, and day 6 wraps to 1. Day 3 has no entry and day 0 is below
            // the range, so both fall back to the lowest day, 1.
            assertEquals(2, config.getDailyDay(7).day());
            assertEquals(1, config.getDailyDay(6).day());
            assertEquals(1, config.getDailyDay(3).day());
            assertEquals(1, config.getDailyDay(0).day());
            // With no days configured, no day is returned at all.
            assertNull(reloadWith(ts, "daily-rewards: {}\n").getDailyDay(1));
        }
    }

    @Test
    void reloadDropsBindingsOfRemovedCrates() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            CrateConfig config = ts.plugin().getCrateConfig();
            BlockKey block = new BlockKey("world", 1, 2, 3);
            // The upper-case crate id is stored lower case, and the binding survives a reload
            // while the crate still exists.
            config.bindBlock(block, "PRIZE");
            config.reload();
            assertEquals("prize", config.getCrateAt(block));
            reloadWith(ts, "crates:\n  other:\n    rewards:\n      a: {material: STONE}\n");
            // Once prize is gone from the config, the reload drops its binding.
            assertNull(config.getCrateAt(block));
        }
    }
}
