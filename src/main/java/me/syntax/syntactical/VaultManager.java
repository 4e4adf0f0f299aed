/*
 * Keeps each player's numbered 54-slot vault inventories in memory, backed by one YAML file per
 * vault in the plugin's "vaults" folder. getVault loads a vault from its file, or creates it
 * empty, on first access and caches it, so later calls return the same live Inventory. saveVault
 * writes only cached vaults, so a vault must have gone through getVault before it can be saved.
 */
package me.syntax.syntactical;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class VaultManager {

    private final Syntactical plugin;
    /**
     * Outer key is the player UUID, inner key the vault number; entries stay until
     * removeFromCache.
     */
    private final Map<UUID, Map<Integer, Inventory>> vaultCache = new HashMap<>();
    private final File vaultsFolder;

    public VaultManager(Syntactical plugin) {
        this.plugin = plugin;
        this.vaultsFolder = new File(plugin.getDataFolder(), "vaults");
        if (!vaultsFolder.exists()) {
            vaultsFolder.mkdirs();
        }
    }

    public Inventory getVault(Player player, int vaultNumber) {
        UUID playerId = player.getUniqueId();
        if (vaultCache.containsKey(playerId) && vaultCache.get(playerId).containsKey(vaultNumber)) {
            return vaultCache.get(playerId).get(vaultNumber);
        }

        // For vault 3 the file is "<uuid>_3.yml".
        File vaultFile = new File(vaultsFolder, playerId + "_" + vaultNumber + ".yml");
        Inventory vaultInventory = Bukkit.createInventory(player, 54, Syntactical.VAULT_TITLE_PREFIX + vaultNumber);

        if (vaultFile.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(vaultFile);
            for (int i = 0; i < 54; i++) {
                // Slots missing from the file stay empty.
                if (config.contains("item." + i)) {
                    vaultInventory.setItem(i, config.getItemStack("item." + i));
                }
            }
        }

        vaultCache.computeIfAbsent(playerId, k -> new HashMap<>()).put(vaultNumber, vaultInventory);
        return vaultInventory;
    }

    public void saveVault(Player player, int vaultNumber) {
        UUID playerId = player.getUniqueId();
        // A vault that is not cached is skipped, even if its file exists.
        if (!vaultCache.containsKey(playerId) || !vaultCache.get(playerId).containsKey(vaultNumber)) {
            return;
        }

        Inventory vaultInventory = vaultCache.get(playerId).get(vaultNumber);
        File vaultFile = new File(vaultsFolder, playerId + "_" + vaultNumber + ".yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(vaultFile);

        for (int i = 0; i < 54; i++) {
            ItemStack item = vaultInventory.getItem(i);
            // Setting null for an empty slot removes that key, so empty slots are not stored.
            config.set("item." + i, item);
        }

        try {
            config.save(vaultFile);
        } catch (IOException e) {
            // The failure is only logged; the cached inventory keeps its contents.
            plugin.getLogger().severe("Failed to save vault for " + player.getName() + ": " + e.getMessage());
        }
    }

    public void saveAllVaults(Player player) {
        UUID playerId = player.getUniqueId();
        if (vaultCache.containsKey(playerId)) {
            for (int vaultNumber : vaultCache.get(playerId).keySet()) {
                saveVault(player, vaultNumber);
            }
        }
    }

    public void removeFromCache(Player player) {
        // Nothing is saved here, so callers save first.
        vaultCache.remove(player.getUniqueId());
    }
}
