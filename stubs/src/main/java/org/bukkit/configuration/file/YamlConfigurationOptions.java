// Stand-in for Paper's API: the header written above a saved YamlConfiguration.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private String header;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public String header() {
        return header;
    }

    /** Defaults are copied in as soon as they are added (see YamlConfiguration.addDefault). */
    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        return this;
    }
}
