// Stand-in for Bukkit's API: a player of the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {

    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;

    /**
     * The id follows from the name, as on a server in offline mode, so it is the same after a
     * restart.
     */
    public Player(String name, PrintStream out) {
        super(name, out);
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    /**
     * null closes what is open.
     */
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }
}
