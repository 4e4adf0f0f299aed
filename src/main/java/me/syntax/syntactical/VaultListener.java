/*
 * Saves a player's vault inventories when they close a vault window or leave the server,
 * delegating to the plugin's VaultManager. Vault windows are recognised by their title, a fixed
 * prefix followed by the vault number.
 */
package me.syntax.syntactical;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VaultListener implements Listener {

    private final Syntactical plugin;

    public VaultListener() {
        this.plugin = Syntactical.getPlugin(Syntactical.class);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        String title = event.getView().getTitle();
        // A title with the prefix but a non-numeric suffix throws in parseInt and is ignored.
        if (title.startsWith(Syntactical.VAULT_TITLE_PREFIX)) {
            try {
                String numStr = title.substring(Syntactical.VAULT_TITLE_PREFIX.length());
                int vaultNumber = Integer.parseInt(numStr);
                plugin.getVaultManager().saveVault((Player) event.getPlayer(), vaultNumber);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getVaultManager().saveAllVaults(event.getPlayer());
        // Saving must come first, since saveVault only writes vaults still in the cache.
        plugin.getVaultManager().removeFromCache(event.getPlayer());
    }
}
