// Stand-in for the Paper API: what a plugin.yml says of a plugin.
package io.papermc.paper.plugin.configuration;

public class PluginMeta {
    private final String version;

    public PluginMeta(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
