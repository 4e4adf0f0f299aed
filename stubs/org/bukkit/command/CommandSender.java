// Stand-in for Bukkit's API: the console or a player, as one who
// sends commands and gets messages.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class CommandSender {

    private final String name;
    private final PrintStream out;
    private final Set<String> permissions = new HashSet<>();
    private boolean op;

    public CommandSender(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    /**
     * Printed as "[name] text", with the colour codes left out.
     */
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message.replaceAll("§.", ""));
    }

    /**
     * An op holds every node; others only those granted.
     */
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }
}
