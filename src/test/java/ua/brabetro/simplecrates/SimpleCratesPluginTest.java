/*
 * Starts the plugin on an empty folder and checks that the default config.yml is written and
 * defines a basic crate. It also checks that the simplecrates placeholders answer for a new
 * player, and that stopping the server closes the storage, so later reads throw.
 */
package ua.brabetro.simplecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleCratesPluginTest {
    @TempDir
    Path folder;

    @Test
    void startsWithTheDefaultConfigAnswersPlaceholdersAndStops() throws Exception {
        TestServer ts = new TestServer(folder, false);
        assertTrue(Files.exists(ts.dataFolder.resolve("config.yml")));
        assertNotNull(ts.plugin().getCrateConfig().getCrate("basic"));
        ts.join("alice");
        // A player with no stored data reads 0 keys for basic, streak 0, and a daily claim that is
        // ready.
        assertEquals("[papi alice] 0 0 true\n",
                ts.run("papi alice %simplecrates_keys_basic% %simplecrates_daily_streak% %simplecrates_daily_ready%"));

        // A clean stop closes the storage.
        ts.close();
        assertThrows(IllegalStateException.class, () -> ts.plugin().getStorage().getVirtualKeys(UUID.randomUUID(), "basic"));
    }
}
