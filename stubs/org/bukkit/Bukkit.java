// Stand-in for Bukkit's API: static access to the running stand-in server.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return List.copyOf(server.online.values());
    }

    /**
     * The online player of that name, ignoring case, or null.
     */
    public static Player getPlayerExact(String name) {
        return server.online.get(name.toLowerCase(Locale.ROOT));
    }

    public static File getWorldContainer() {
        return server.worldContainer;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    /**
     * Always true; Bukkit returns false when no command matches.
     */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        server.dispatch(sender, commandLine);
        return true;
    }

    /**
     * The owner is ignored; Bukkit makes it the inventory's holder.
     */
    public static Inventory createInventory(Player owner, int size, String title) {
        return new Inventory(size, title);
    }

    public static BanList getBanList(BanList.Type type) {
        return server.nameBans;
    }
}
