package ua.brabetro.simplecrates;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;

import standin.Server;

/** The stand-in server on a folder, with SimpleCrates loaded from the test class path. */
public final class TestServer implements AutoCloseable {
    public final Server server;
    public final Path dataFolder;

    /** With testConfig, plugins/SimpleCrates/config.yml is test-config.yml; else the default is written. */
    public TestServer(Path folder, boolean testConfig) throws Exception {
        dataFolder = folder.resolve("plugins/SimpleCrates");
        if (testConfig && !Files.exists(dataFolder.resolve("config.yml"))) {
            Files.createDirectories(dataFolder);
            try (InputStream in = TestServer.class.getResourceAsStream("/test-config.yml")) {
                Files.copy(in, dataFolder.resolve("config.yml"));
            }
        }
        server = new Server(folder.toFile());
        server.load(TestServer.class.getClassLoader());
        server.start();
    }

    /** Runs console lines and returns what they printed. */
    public String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(server.run(line));
        }
        return out.toString();
    }

    public SimpleCratesPlugin plugin() {
        return (SimpleCratesPlugin) server.pluginManager.getPlugin("SimpleCrates");
    }

    public Player join(String name) {
        run("join " + name);
        return server.players.get(name);
    }

    @Override
    public void close() {
        server.stop();
    }
}
