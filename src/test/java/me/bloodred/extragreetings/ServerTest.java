package me.bloodred.extragreetings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/**
 * Runs ExtraGreetings on the stand-in server in a temporary folder, as the server itself enables it.
 */
abstract class ServerTest {
    @TempDir
    File folder;
    StandinServer server;
    ExtraGreetings plugin;

    ExtraGreetings start(boolean placeholderApi, boolean lifecycleApi) throws Exception {
        server = new StandinServer(folder, placeholderApi, lifecycleApi);
        plugin = server.enable(ExtraGreetings.class);
        return plugin;
    }

    ExtraGreetings start() throws Exception {
        return start(false, true);
    }

    /** Runs the console lines, then the ticks, and returns what was printed meanwhile. */
    List<String> run(int ticks, String... lines) {
        int from = server.getOutput().size();
        for (String line : lines) {
            server.run(line);
        }
        server.tick(ticks);
        return new ArrayList<>(server.getOutput().subList(from, server.getOutput().size()));
    }

    File dataFile(String name) {
        return new File(folder, "plugins/ExtraGreetings/" + name);
    }

    /** Writes config.yml as the bundled one with each given text replaced by the one after it. */
    void writeConfig(String... replacements) throws IOException {
        String text = new String(ExtraGreetings.class.getResourceAsStream("/config.yml").readAllBytes());
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        dataFile("").mkdirs();
        Files.writeString(dataFile("config.yml").toPath(), text);
    }

    /** Changes the live configuration, as an edit of config.yml followed by a reload would. */
    void set(String path, Object value) {
        plugin.getConfigManager().getConfig().set(path, value);
    }
}
