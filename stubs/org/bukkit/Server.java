// Stand-in for a Paper server with LuckPerms: starts the LuckPerms stand-in, enables the plugin
// named in plugin.yml as a server does, and takes the console lines listed in the README.
package org.bukkit;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.StandInLuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final File worldContainer;
    final CommandSender console;
    final BanList nameBans = new BanList();
    /**
     * Online players by lowercase name; players holds everyone seen, online or not.
     */
    final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Commands commands = new Commands();
    private JavaPlugin plugin;

    public Server(File worldContainer, PrintStream out) {
        this.worldContainer = worldContainer;
        this.out = out;
        console = new CommandSender("console", out);
        console.setOp(true);
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"), System.out);
        server.start();
        server.run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * LuckPerms first, as plugin.yml depends on it; then the plugin's onEnable, then its command
     * handlers. Its data folder is plugins/NAME in the server folder.
     */
    public void start() throws IOException {
        Bukkit.server = this;
        StandInLuckPerms.start();
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + name, e);
        }
        plugin.init(new File(worldContainer, "plugins/" + name), new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println(record.getLevel() + " [" + name + "] " + record.getMessage());
            }
        });
        plugin.onEnable();
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> commands);
        out.println("Done: " + name + " is enabled");
    }

    /**
     * Takes console lines until "stop" or the end of input, then disables the plugin.
     */
    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) handle(line.stripLeading(), line.trim().split(" +"));
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                out.println("Error: " + cause);
            }
        }
        plugin.onDisable();
        out.println("Stopped");
    }

    private void handle(String line, String[] words) {
        if (words[0].equals("console")) {
            dispatch(console, line.substring("console".length()));
            return;
        }
        if (words.length < 2) throw new IllegalArgumentException("Unknown console line: " + line);
        Player player = player(words[words[1].startsWith("/") ? 0 : 1]);
        if (words[1].startsWith("/")) {
            if (!online.containsValue(player)) throw new IllegalStateException(player.getName() + " is not online");
            String message = line.substring(words[0].length()).trim();
            if (!pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, message)).isCancelled()) {
                dispatch(player, message.substring(1));
            }
            return;
        }
        switch (words[0]) {
            case "join" -> join(player);
            case "quit" -> quit(player);
            case "perm" -> player.addPermission(words[2]);
            case "group" -> setGroup(player, words[2]);
            case "hold" -> player.getInventory().setItemInMainHand(new ItemStack(words[2].toUpperCase(Locale.ROOT), Integer.parseInt(words[3])));
            case "put" -> {
                openInventory(player).setItem(Integer.parseInt(words[2]), player.getInventory().getItemInMainHand());
                player.getInventory().setItemInMainHand(null);
            }
            case "close" -> {
                pluginManager.callEvent(new InventoryCloseEvent(player, openInventory(player)));
                player.openInventory(null);
            }
            case "place" -> {
                ArmorStand stand = new ArmorStand();
                pluginManager.callEvent(new EntityPlaceEvent(stand, player));
                out.println(player.getName() + " placed an armor stand " + (stand.hasArms() ? "with arms" : "without arms"));
            }
            case "show" -> show(player);
            case "tab" -> tab(player, line.substring(line.indexOf('/') + 1));
            default -> throw new IllegalArgumentException("Unknown console line: " + line);
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name, out));
    }

    private Inventory openInventory(Player player) {
        Inventory open = player.getOpenInventory();
        if (open == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        return open;
    }

    private void join(Player player) {
        // Called on the caller's thread, and no PlayerJoinEvent follows; on Paper,
        // AsyncPlayerPreLoginEvent runs off the main thread and a PlayerJoinEvent is fired once
        // the player joins.
        AsyncPlayerPreLoginEvent event = pluginManager.callEvent(new AsyncPlayerPreLoginEvent(player.getName(),
                nameBans.getBanEntry(player.getName()) != null ? AsyncPlayerPreLoginEvent.Result.KICK_BANNED : AsyncPlayerPreLoginEvent.Result.ALLOWED));
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            out.println(player.getName() + "'s login was refused: banned");
            return;
        }
        online.put(player.getName().toLowerCase(Locale.ROOT), player);
        out.println(player.getName() + " joined");
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        out.println(player.getName() + " left");
    }

    /**
     * As "lp user NAME parent set GROUP": the group's inheritance node replaces the others and is
     * the primary group.
     */
    private void setGroup(Player player, String group) {
        User user = LuckPermsProvider.get().getUserManager().loadUser(player.getUniqueId()).join();
        user.data().toCollection().stream().filter(NodeType.INHERITANCE::matches).forEach(user.data()::remove);
        user.data().add(InheritanceNode.builder(group).build());
        user.setPrimaryGroup(group);
        out.println(player.getName() + " is now in group " + group);
    }

    private void show(Player player) {
        User user = LuckPermsProvider.get().getUserManager().loadUser(player.getUniqueId()).join();
        StringBuilder text = new StringBuilder(player.getName() + ": op " + player.isOp() + ", group " + user.getPrimaryGroup()
                + ", hand " + player.getInventory().getItemInMainHand());
        Inventory open = player.getOpenInventory();
        if (open != null) {
            text.append(", open '").append(open.getTitle().replaceAll("§.", "")).append("'");
            for (int slot = 0; slot < open.getSize(); slot++) {
                if (open.getItem(slot) != null) text.append(" ").append(slot).append("=").append(open.getItem(slot));
            }
        }
        out.println(text);
    }

    /**
     * Runs a command line (without '/'): a Brigadier command the sender may use, else the
     * server's own op, ban and pardon for ops and the console.
     */
    void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String name = words[0].toLowerCase(Locale.ROOT);
        CommandContext<CommandSourceStack> context = new CommandContext<>(() -> sender);
        CommandNode<CommandSourceStack> node = root(name, context);
        try {
            for (int i = 1; node != null && i < words.length; i++) node = child(node, context, words[i]);
        } catch (IllegalArgumentException e) {
            sender.sendMessage(e.getMessage());
            return;
        }
        if (node != null && node.command() != null) {
            node.command().applyAsInt(context);
        } else if (node == null && sender.isOp() && words.length > 1 && List.of("op", "ban", "pardon").contains(name)) {
            runServerCommand(sender, name, words[1], Arrays.copyOfRange(words, 2, words.length));
        } else {
            sender.sendMessage("Unknown or incomplete command: /" + commandLine.trim());
        }
    }

    private void runServerCommand(CommandSender sender, String name, String target, String[] reason) {
        if (name.equals("op")) {
            player(target).setOp(true);
            sender.sendMessage("Made " + target + " a server operator");
        } else if (name.equals("ban")) {
            nameBans.addBan(target, reason.length > 0 ? String.join(" ", reason) : null, sender.getName());
            // Only a PlayerQuitEvent fires for a banned player who is online; Paper kicks them,
            // firing PlayerKickEvent before the quit.
            if (online.containsKey(target.toLowerCase(Locale.ROOT))) quit(player(target));
            sender.sendMessage("Banned " + target);
        } else {
            nameBans.pardon(target);
            sender.sendMessage("Unbanned " + target);
        }
    }

    private CommandNode<CommandSourceStack> root(String name, CommandContext<CommandSourceStack> context) {
        CommandNode<CommandSourceStack> node = commands.registered.get(name.toLowerCase(Locale.ROOT));
        return node != null && node.requirement().test(context.getSource()) ? node : null;
    }

    /**
     * The argument below node that takes the word, its value put in the context; throws with the
     * reason when none does.
     */
    private CommandNode<CommandSourceStack> child(CommandNode<CommandSourceStack> node, CommandContext<CommandSourceStack> context, String word) {
        IllegalArgumentException error = new IllegalArgumentException("Incorrect argument: " + word);
        // The first child, in the order added, whose requirement passes and whose type parses the
        // word is taken; Brigadier parses every fitting child and keeps the best result.
        for (CommandNode<CommandSourceStack> child : node.children()) {
            try {
                if (child.requirement().test(context.getSource())) {
                    context.arguments.put(child.name(), child.type().parse(word));
                    return child;
                }
            } catch (IllegalArgumentException e) {
                error = e;
            }
        }
        throw error;
    }

    /**
     * Prints what the providers of the argument being typed (the last word, empty after a
     * trailing space) suggest.
     */
    private void tab(Player player, String typed) {
        String[] words = typed.split(" +", -1);
        CommandContext<CommandSourceStack> context = new CommandContext<>(() -> player);
        CommandNode<CommandSourceStack> node = root(words[0], context);
        for (int i = 1; node != null && i < words.length - 1; i++) node = child(node, context, words[i]);
        List<String> suggestions = new ArrayList<>();
        if (node != null && words.length > 1) {
            for (CommandNode<CommandSourceStack> child : node.children()) {
                if (child.suggestions() != null && child.requirement().test(context.getSource())) {
                    suggestions.addAll(child.suggestions().apply(context, new SuggestionsBuilder()).join());
                }
            }
        }
        out.println("Suggestions: " + String.join(", ", suggestions));
    }
}
