// Stand-in for Paper's API: a configuration read and written as YAML by SnakeYAML. A file that
// doesn't parse gives an empty configuration and a logged error.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Loads YAML through SnakeYAML by setting each top-level key, and saves it in block style under a
 * header whose lines are prefixed with "# ".
 */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (NoSuchFileException e) {
            return new YamlConfiguration();
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> config.set(String.valueOf(key), value));
            }
        } catch (YAMLException e) {
            System.err.println("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Sets the value unless the path already holds one. */
    public void addDefault(String path, Object value) {
        // Unlike Bukkit, which keeps defaults apart from the values that were set, this stub
        // writes the default straight into the values.
        if (!contains(path)) {
            set(path, value);
        }
    }

    private String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        StringBuilder text = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        return text.append(new Yaml(dumperOptions).dump(toMap())).toString();
    }

    @Override
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
