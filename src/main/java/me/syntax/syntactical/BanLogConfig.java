package me.syntax.syntactical;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The ban log, kept as a list in banlog.yml in the plugin's data folder.
 */
public class BanLogConfig {

    private final Syntactical plugin;
    private final File file;
    private final FileConfiguration config;

    public BanLogConfig(Syntactical plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "banlog.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void addLog(String entry) {
        // Appended to the earlier entries and saved at once, so the log survives a restart.
        List<String> logs = new ArrayList<>(config.getStringList("logs"));
        logs.add(entry);
        config.set("logs", logs);
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save the ban log: " + e.getMessage());
        }
    }
}
