/*
 * Keeps a user's config.yml in line with the bundled default while keeping the user's values. The
 * constructor scans the default's raw lines to record each key's preceding comments, the top-level
 * order and which keys hold lists, then adds the exact key paths from the parsed default YAML.
 * update adds default values the user lacks and drops user keys known to neither source, and only
 * if something changed does it back up the file and rewrite it. The rewrite walks the top-level
 * keys in default order, emitting stored comments, nested sections, lists and formatted scalars.
 * This state is built once and shared by every call.
 */
package me.bloodred.extragreetings.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.bloodred.extragreetings.ExtraGreetings;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Config updater that preserves user values, comments, and structure
 * Adds new options, removes unknown ones, and regenerates comments
 */
public class ConfigUpdater {

    private final ExtraGreetings plugin;
    private final String configFileName;
    /**
     * Preceding comment lines per dotted key path, in file order. '__HEADER__' holds everything
     * above the first key, and blank lines are kept as empty strings so spacing can be reproduced.
     */
    private final Map<String, List<String>> commentsMap = new LinkedHashMap<>();
    /**
     * Paths from both the line scan and the parsed default YAML; a user key found here is never
     * removed by update.
     */
    private final Set<String> knownKeys = new LinkedHashSet<>();
    /**
     * Paths whose default value is a list, so a missing or empty user value can still be written
     * in list form.
     */
    private final Set<String> listKeys = new LinkedHashSet<>();
    /**
     * Unindented keys in the order they appear in the default file; only these top-level keys are
     * written back.
     */
    private final List<String> topLevelKeyOrder = new ArrayList<>();

    public ConfigUpdater(ExtraGreetings plugin, String configFileName) {
        this.plugin = plugin;
        this.configFileName = configFileName;
        // Runs once here; the collected state is shared by every later update call and never
        // cleared.
        loadDefaultConfig();
    }

    private void loadDefaultConfig() {
        try {
            InputStream defaultConfigStream = plugin.getResource(configFileName);
            // Without a bundled default, every collection stays empty.
            if (defaultConfigStream == null) {
                plugin.sendColoredMessage("<red>Could not find default " + configFileName + " in plugin resources!</red>");
                return;
            }

            // Parse comments and structure from default config
            List<String> lines = new ArrayList<>();
            // All lines are read first because the parser looks ahead past the current line to
            // decide whether a key holds a list.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(defaultConfigStream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            parseCommentsAndKeys(lines);

            // Also collect keys from parsed YAML
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource(configFileName), StandardCharsets.UTF_8)
            );
            collectAllKeys(defaultConfig, "");

        } catch (IOException e) {
            plugin.sendColoredMessage("<red>Failed to load default config: " + e.getMessage() + "</red>");
        }
    }

    /**
     * Rebuilds dotted paths from indentation alone. Comment and blank lines pile up in
     * currentComments and attach to the next key line, and indentationToPath remembers the last
     * path seen at each indentation so a shallower line can find its parent.
     */
    private void parseCommentsAndKeys(List<String> lines) {
        List<String> currentComments = new ArrayList<>();
        List<String> headerComments = new ArrayList<>();
        String currentPath = "";
        int currentIndentation = 0;
        Map<Integer, String> indentationToPath = new HashMap<>();
        boolean inList = false;
        boolean headerProcessed = false;

        for (String line : lines) {
            String trimmedLine = line.trim();

            // Skip empty lines
            if (trimmedLine.isEmpty()) {
                // Blank lines before the first key go to the header. Later ones are kept only once
                // a comment block has started, so blank lines between uncommented keys are not
                // remembered.
                if (!headerProcessed) {
                    headerComments.add("");
                } else if (!currentComments.isEmpty()) {
                    // Only add empty line to comments if we have comments already
                    currentComments.add("");
                }
                continue;
            }

            // Handle comments
            if (trimmedLine.startsWith("#")) {
                if (!headerProcessed) {
                    headerComments.add(line);
                } else {
                    currentComments.add(line);
                }
                continue;
            }

            // Once we hit any YAML content, header is done
            if (!headerProcessed) {
                // Every comment above the first key line has gone into the header, so that key
                // itself never gets comments of its own.
                headerProcessed = true;
                if (!headerComments.isEmpty()) {
                    commentsMap.put("__HEADER__", new ArrayList<>(headerComments));
                }
            }

            // Handle list items
            if (trimmedLine.startsWith("-")) {
                // List items are skipped entirely, so keys inside a '- name: value' item never
                // become paths.
                inList = true;
                continue;
            }

            // Reset list flag if we're at a new key
            if (inList && !trimmedLine.startsWith("-")) {
                int indentation = getIndentation(line);
                if (indentation <= currentIndentation) {
                    inList = false;
                }
            }

            // Process key-value pairs
            if (trimmedLine.contains(":")) {
                // Trace: 'join:' at 0 gives join, '  firstTime:' at 2 goes deeper to
                // join.firstTime, and '    sound:' at 4 goes deeper again to join.firstTime.sound.
                int indentation = getIndentation(line);
                // The key is the text before the first colon, so '    effect: FLAME' gives
                // 'effect'.
                String key = trimmedLine.split(":", 2)[0].trim();

                // Update the path based on indentation
                if (indentation > currentIndentation) {
                    // Going deeper
                    indentationToPath.put(indentation, currentPath.isEmpty() ? key : currentPath + "." + key);
                } else if (indentation < currentIndentation) {
                    // Going back up - find the right parent level
                    String parentPath = indentationToPath.getOrDefault(indentation, "");
                    // Going up uses the path last stored at the new indentation and swaps its last
                    // part for this key. After join.firstTime.sound.effect at 6, '  recurring:' at
                    // 2 finds join.firstTime and becomes join.recurring; an indentation never seen
                    // is treated as top level.
                    if (!parentPath.isEmpty()) {
                        int lastDot = parentPath.lastIndexOf('.');
                        if (lastDot != -1) {
                            currentPath = parentPath.substring(0, lastDot);
                            indentationToPath.put(indentation, currentPath.isEmpty() ? key : currentPath + "." + key);
                        } else {
                            currentPath = "";
                            indentationToPath.put(indentation, key);
                        }
                    } else {
                        currentPath = "";
                        indentationToPath.put(indentation, key);
                    }
                } else {
                    // Same level - update path to replace last key
                    if (!currentPath.isEmpty()) {
                        // At the same level the last part of currentPath is replaced, so
                        // join.firstTime followed by '  recurring:' at 2 becomes join.recurring.
                        int lastDot = currentPath.lastIndexOf('.');
                        if (lastDot != -1) {
                            currentPath = currentPath.substring(0, lastDot);
                        } else {
                            currentPath = "";
                        }
                    }
                    indentationToPath.put(indentation, currentPath.isEmpty() ? key : currentPath + "." + key);
                }

                currentIndentation = indentation;
                // currentPath is always taken from the map, which every branch above has just
                // written for this indentation.
                currentPath = indentationToPath.get(indentation);

                // Track top-level keys for proper ordering
                if (indentation == 0 && !topLevelKeyOrder.contains(key)) {
                    topLevelKeyOrder.add(key);
                }

                // Check if this is a list
                boolean isList = trimmedLine.endsWith(":");
                String nextLine = "";
                for (int i = lines.indexOf(line) + 1; i < lines.size(); i++) {
                    nextLine = lines.get(i).trim();
                    if (!nextLine.isEmpty() && !nextLine.startsWith("#")) {
                        break;
                    }
                }
                if (isList && nextLine.startsWith("-")) {
                    listKeys.add(currentPath);
                }

                // Store comments for this key
                if (!currentComments.isEmpty()) {
                    // Pending comments are copied to this key and then cleared, so each block
                    // attaches to exactly one key.
                    commentsMap.put(currentPath, new ArrayList<>(currentComments));
                    currentComments.clear();
                }

                knownKeys.add(currentPath);
            }
        }
    }

    /**
     * Counts leading spaces only; a tab ends the count, so a tab-indented line reads as shallower
     * than it looks.
     */
    private int getIndentation(String line) {
        int count = 0;
        for (char c : line.toCharArray()) {
            if (c == ' ') {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Walks the parsed default section by section with getKeys(false), building each dotted path
     * itself and recursing into subsections.
     */
    private void collectAllKeys(ConfigurationSection section, String parentPath) {
        for (String key : section.getKeys(false)) {
            String fullPath = parentPath.isEmpty() ? key : parentPath + "." + key;
            knownKeys.add(fullPath);

            if (section.isList(key)) {
                listKeys.add(fullPath);
            }

            if (section.isConfigurationSection(key)) {
                collectAllKeys(section.getConfigurationSection(key), fullPath);
            }
        }
    }

    /**
     * Returns true when the file was created, replaced or rewritten, and false when nothing
     * changed or an IOException was caught.
     */
    public boolean update() {
        try {
            File configFile = new File(plugin.getDataFolder(), configFileName);
            // With no file yet, the bundled default is written as is and there is nothing to
            // merge.
            if (!configFile.exists()) {
                plugin.saveDefaultConfig();
                return true;
            }

            // Load user's current config with error handling
            YamlConfiguration userConfig;
            try {
                userConfig = YamlConfiguration.loadConfiguration(configFile);
            } catch (Exception e) {
                plugin.sendColoredMessage("<red>Config file is invalid. Creating backup and using default. Error: " + e.getMessage() + "</red>");
                backupConfig(configFile);
                plugin.saveResource(configFileName, true);
                return true;
            }

            // Load default config
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource(configFileName), StandardCharsets.UTF_8)
            );

            boolean updated = false;

            // Add missing keys
            for (String key : defaultConfig.getKeys(true)) {
                // getKeys(true) lists every nested path. Sections are skipped because setting a
                // missing leaf such as settings.debug creates its parents as well.
                if (!userConfig.contains(key) && !defaultConfig.isConfigurationSection(key)) {
                    userConfig.set(key, defaultConfig.get(key));
                    updated = true;
                    plugin.sendColoredMessage("<green>Added missing config option: <white>" + key + "</white></green>");
                }
            }

            // Remove unknown keys that aren't in default config
            List<String> toRemove = new ArrayList<>();
            // Removals are collected first and applied after the loop, so the key set is not
            // changed while it is being walked.
            for (String key : userConfig.getKeys(true)) {
                // A key is dropped only when it appears neither in the parsed comment paths nor in
                // the default YAML. The entries under customPermissions and placeholders, and a
                // greeting path's effects section, are named by the user, so they are kept.
                if (!knownKeys.contains(key) && !defaultConfig.contains(key) && !defaultConfig.isConfigurationSection(key)
                        && !key.startsWith("customPermissions.") && !key.startsWith("placeholders.")
                        && !(key + ".").contains(".effects.")) {
                    toRemove.add(key);
                }
            }

            for (String key : toRemove) {
                // Setting a path to null removes it from the configuration.
                userConfig.set(key, null);
                updated = true;
                plugin.sendColoredMessage("<yellow>Removed unknown config option: <white>" + key + "</white></yellow>");
            }

            // Only a changed file is backed up and rewritten, and the rewrite is built from the
            // stored comments and order, not from the user's original text.
            if (updated) {
                // Backup the old file
                backupConfig(configFile);

                // Generate the updated config file with comments
                String updatedConfig = generateUpdatedConfig(userConfig, defaultConfig);
                // The whole file is replaced; reloadConfig then lets the plugin read what was just
                // written.
                Files.writeString(configFile.toPath(), updatedConfig, StandardCharsets.UTF_8);

                // Reload the config
                plugin.reloadConfig();
                plugin.sendColoredMessage("<green>Configuration updated successfully!</green>");
                return true;
            }

            return false;

        } catch (IOException e) {
            plugin.sendColoredMessage("<red>Failed to update config: " + e.getMessage() + "</red>");
            return false;
        }
    }

    /**
     * Only top-level keys seen in the default file are written, so any other top-level key of the
     * user's is left out of the output.
     */
    private String generateUpdatedConfig(YamlConfiguration userConfig, YamlConfiguration defaultConfig) {
        StringBuilder builder = new StringBuilder();

        // Write header comments
        List<String> headerComments = commentsMap.get("__HEADER__");
        if (headerComments != null) {
            for (String comment : headerComments) {
                if (!comment.trim().isEmpty()) {
                    builder.append(comment).append("\n");
                } else {
                    builder.append("\n");
                }
            }
            // One blank line separates the header from the first section.
            if (!headerComments.isEmpty()) {
                builder.append("\n");
            }
        }

        // Write sections in the original order
        for (String topKey : topLevelKeyOrder) {
            if (knownKeys.contains(topKey)) {
                writeConfigSection(builder, userConfig, defaultConfig, topKey, "", 0);
            }
        }

        return builder.toString();
    }

    private void writeConfigSection(StringBuilder builder, YamlConfiguration userConfig, YamlConfiguration defaultConfig,
                                   String key, String parentPath, int indentLevel) {
        // Writes one key and, for a section, all its children recursively, two spaces deeper per
        // level.
        String fullPath = parentPath.isEmpty() ? key : parentPath + "." + key;
        String spaces = " ".repeat(indentLevel * 2);

        // Add comments if any
        List<String> comments = commentsMap.get(fullPath);
        if (comments != null && !comments.isEmpty()) {
            // At top level, a commented section gets a blank line before it unless the output
            // already ends with one.
            if (builder.length() > 0 && !builder.toString().endsWith("\n\n") && indentLevel == 0) {
                builder.append("\n");
            }
            for (String comment : comments) {
                if (!comment.trim().isEmpty()) {
                    // Comments are trimmed and re-indented to this key's level, so their original
                    // indentation is not kept.
                    builder.append(spaces).append(comment.trim()).append("\n");
                } else {
                    builder.append("\n");
                }
            }
        }

        // Check if this is a section or a value
        if (defaultConfig.isConfigurationSection(fullPath) || userConfig.isConfigurationSection(fullPath)) {
            builder.append(spaces).append(key).append(":\n");

            // Get all sub-keys in order (preserving order from default config first)
            Set<String> childKeys = new LinkedHashSet<>();
            // Children follow the default order first, then keys that only the user has, such as
            // named custom permission groups; the LinkedHashSet drops repeats.
            ConfigurationSection defaultSection = defaultConfig.getConfigurationSection(fullPath);
            if (defaultSection != null) {
                childKeys.addAll(defaultSection.getKeys(false));
            }
            ConfigurationSection userSection = userConfig.getConfigurationSection(fullPath);
            if (userSection != null) {
                childKeys.addAll(userSection.getKeys(false));
            }

            for (String childKey : childKeys) {
                writeConfigSection(builder, userConfig, defaultConfig, childKey, fullPath, indentLevel + 1);
            }
        } else if (listKeys.contains(fullPath) || userConfig.isList(fullPath)) {
            // Handle lists
            builder.append(spaces).append(key).append(":");

            // The user's list wins. An absent or empty one is replaced by the default items, and
            // with neither the key is written as [].
            List<?> list = userConfig.getList(fullPath);
            if (list != null && !list.isEmpty()) {
                builder.append("\n");
                for (Object item : list) {
                    // Each item sits two spaces deeper than its key, after '- '.
                    builder.append(spaces).append("  - ").append(formatValue(item)).append("\n");
                }
            } else {
                // Check default config for list items
                List<?> defaultList = defaultConfig.getList(fullPath);
                if (defaultList != null && !defaultList.isEmpty()) {
                    builder.append("\n");
                    for (Object item : defaultList) {
                        builder.append(spaces).append("  - ").append(formatValue(item)).append("\n");
                    }
                } else {
                    builder.append(" []\n");
                }
            }
        } else {
            // Handle values
            Object value = userConfig.get(fullPath, defaultConfig.get(fullPath));
            builder.append(spaces).append(key).append(": ").append(formatValue(value)).append("\n");
        }
    }

    /**
     * Quotes a string only when YAML could read it differently. For example, 'true', '60' or '1.5'
     * would come back as a boolean or number, and text containing ':' or '#', or starting with
     * '%', is quoted as well.
     */
    private String formatValue(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            String str = (String) value;
            // Only quote if necessary
            if (str.isEmpty() || str.contains(":") || str.contains("#") ||
                str.contains("'") || str.contains("\"") || str.contains("\n") ||
                str.startsWith("%") || str.contains(" %") ||
                str.matches("(?i)true|false|yes|no|on|off|null|~") || str.matches("[-?,\\[\\]{}&*!|>@`].*") ||
                str.matches("\\d+\\.\\d+") || str.matches("\\d+")) {
                // Backslashes, double quotes and newlines are escaped, so the value reads back as it was.
                return "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
            }
            // Anything else, such as 'Welcome back', is written bare.
            return str;
        } else if (value instanceof Boolean) {
            return value.toString();
        } else if (value instanceof Number) {
            // Booleans and numbers use their plain toString form, so they read back as the same
            // type.
            return value.toString();
        } else if (value instanceof List) {
            // Lists are written separately by writeConfigSection
            return "[]";
        }
        return value.toString();
    }

    /**
     * Copies the file to backups/<name>.<milliseconds>.bak under the data folder, creating the
     * folder first; a missing source file is skipped without a message.
     */
    private void backupConfig(File configFile) throws IOException {
        if (!configFile.exists()) {
            return;
        }

        File backupDir = new File(plugin.getDataFolder(), "backups");
        if (!backupDir.exists()) {
            if (!backupDir.mkdirs()) {
                // Failed to create backup directory - report it and skip the backup
                plugin.sendColoredMessage("<yellow>Could not create backups directory!</yellow>");
                // Returning without a copy lets update go on to rewrite the file without a backup.
                return;
            }
        }

        String timestamp = String.valueOf(System.currentTimeMillis());
        File backupFile = new File(backupDir, configFileName + "." + timestamp + ".bak");
        Files.copy(configFile.toPath(), backupFile.toPath());
        plugin.sendColoredMessage("<gray>Config backed up to: " + backupFile.getName() + "</gray>");
    }

    /**
     * Gets all known keys from the default config
     * @return Set of all known configuration keys
     */
    public Set<String> getKnownKeys() {
        // A read-only view over the live set, so it reflects later changes but cannot be edited
        // through it.
        return Collections.unmodifiableSet(knownKeys);
    }

    /**
     * Gets the comments map
     * @return Map of keys to their comments
     */
    public Map<String, List<String>> getCommentsMap() {
        // Also a read-only view; its keys are dotted paths plus '__HEADER__'.
        return Collections.unmodifiableMap(commentsMap);
    }
}
