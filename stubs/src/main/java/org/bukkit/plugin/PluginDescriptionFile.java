// Stand-in for Paper's API: a plug-in's name, version and main class, read from its plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public PluginDescriptionFile(InputStream pluginYml) {
        Map<String, Object> values = new Yaml().load(pluginYml);
        // Missing keys are accepted here, where Bukkit rejects such a plugin.yml: name and version
        // become the text "null" and main becomes null.
        this.name = String.valueOf(values.get("name"));
        this.version = String.valueOf(values.get("version"));
        this.main = values.get("main") != null ? String.valueOf(values.get("main")) : null;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
