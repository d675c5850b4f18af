package net.drabetra.core;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's YAML files in its data folder, each kept as a FileConfiguration under its file name.
 */
public class ConfigManager {

    private final JavaPlugin plugin;
    private final Map<String, FileConfiguration> configs = new LinkedHashMap<>();

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * With copyDefault, the jar's copy is saved when the data folder has none, so edits are kept.
     */
    public void add(String name, boolean copyDefault) {
        if (copyDefault && !file(name).exists()) {
            plugin.saveResource(name, false);
        }
        configs.put(name, null);
    }

    /**
     * Reads every file afresh, so an edited file takes effect.
     */
    public void loadAll() {
        configs.replaceAll((name, config) -> YamlConfiguration.loadConfiguration(file(name)));
    }

    private File file(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    public FileConfiguration get(String name) {
        return configs.get(name);
    }

    public void saveAll() {
        for (Map.Entry<String, FileConfiguration> entry : configs.entrySet()) {
            try {
                entry.getValue().save(file(entry.getKey()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
