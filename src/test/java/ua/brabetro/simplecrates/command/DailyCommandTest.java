/*
 * Claims the daily reward through /daily and through CrateService.claimDaily with chosen times. It
 * checks the streak day, the cooldown left, the money and keys paid, the wrap past the highest day
 * and the reset after a long gap. It also checks the refusals when the reward is off or the sender
 * is the console.
 */
package ua.brabetro.simplecrates.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.brabetro.simplecrates.TestServer;
import ua.brabetro.simplecrates.service.CrateService;
import ua.brabetro.simplecrates.service.CrateService.DailyClaimResult;
import ua.brabetro.simplecrates.storage.SqliteCrateStorage;

class DailyCommandTest {
    private static final long HOUR = 3600_000L;

    @TempDir
    Path folder;

    @Test
    void claimsDayOneThenSaysTheTimeLeftThenDayTwoADayLater() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = ts.join("alice");
            assertTrue(ts.run("as alice daily").endsWith("[alice] day 1: Day One\n"));
            assertEquals("[money alice] 100.0\n", ts.run("money alice"));
            // Right after a claim almost the whole 24-hour cooldown is left, so the pattern
            // accepts 23 or 24 hours.
            assertTrue(ts.run("as alice daily").matches("\\[alice] again in 2[34]h \\d+m\n"));
            assertEquals("[papi alice] 1 false\n", ts.run("papi alice %simplecrates_daily_streak% %simplecrates_daily_ready%"));

            SqliteCrateStorage storage = ts.plugin().getStorage();
            // Moves the stored claim 25 hours back instead of waiting, so the next claim is past
            // the cooldown and still continues the streak.
            storage.saveDailyClaim(alice.getUniqueId(), storage.getDailyClaim(alice.getUniqueId()).lastClaimMs() - 25 * HOUR, 1);
            assertTrue(ts.run("as alice daily").endsWith("[alice] day 2: Day Two\n"));
            // Day two's reward adds virtual keys for prize, and the count read back is 2.
            assertEquals(2, storage.getVirtualKeys(alice.getUniqueId(), "prize"));
        }
    }

    @Test
    void streakGoesOnInsideTheWindowWrapsAndRestartsBeyondIt() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            Player alice = ts.join("alice");
            CrateService service = ts.plugin().getCrateService();
            // Times here are plain milliseconds starting at 0, not the clock.
            assertEquals(1, service.claimDaily(alice, 0).streakDay());
            DailyClaimResult early = service.claimDaily(alice, 23 * HOUR);
            assertFalse(early.success());
            // A claim 23 hours after one at 0 leaves exactly one hour of the 24-hour cooldown.
            assertEquals(HOUR, early.remainingMs());
            assertEquals(2, service.claimDaily(alice, 24 * HOUR).streakDay());
            // 48 hours after the last claim still continues the streak.
            assertEquals(3, service.claimDaily(alice, 72 * HOUR).streakDay());
            // Day 3's keys are for a crate that does not exist, so none are stored; its items are given.
            assertEquals(0, ts.plugin().getStorage().getVirtualKeys(alice.getUniqueId(), "ghost"));
            assertEquals("2 x EMERALD", alice.getInventory().getItem(0).toString());
            // Day 3 is the highest day, so the next claim, 24 hours later, wraps to day 1.
            assertEquals(1, service.claimDaily(alice, 96 * HOUR).streakDay());
            assertEquals(2, service.claimDaily(alice, 120 * HOUR).streakDay());
            // 49 hours after the claim at 120 hours breaks the streak, so it restarts at day 1.
            assertEquals(1, service.claimDaily(alice, 169 * HOUR).streakDay());
        }
    }

    @Test
    void disabledAndConsoleClaimsAreRefused() throws Exception {
        try (TestServer ts = new TestServer(folder, true)) {
            ts.join("alice");
            // Replaces the whole config with only enabled false; after the reload the claim
            // reports disabled.
            Files.writeString(ts.dataFolder.resolve("config.yml"), "daily-rewards: {enabled: false}\n");
            ts.run("crate reload");
            assertEquals("[alice] daily-disabled\n", ts.run("as alice daily"));
            assertEquals("[console] players-only\n", ts.run("daily"));
        }
    }
}
