// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    /**
     * Keeps duplicates; the game throws on a second config with the same file name.
     */
    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                load(config, configDir.resolve(config.getFileName()));
            }
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.getSpec().acceptConfig(null);
            }
        }
    }

    private static void load(ModConfig config, Path file) {
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createParser().parse(reader, data, ParsingMode.REPLACE);
                }
            } else {
                Files.createDirectories(file.getParent());
            }
            if (!Files.exists(file) || !config.getSpec().isCorrect(data)) {
                config.getSpec().correct(data);
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createWriter().write(data, writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
        // Posts no ModConfigEvent and watches no file; the game posts loading and unloading events
        // on the mod's bus and reloads edited files.
        config.getSpec().acceptConfig(data);
    }
}
