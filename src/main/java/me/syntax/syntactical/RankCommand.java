/*
 * Changes an online player's LuckPerms primary group, either one step along the order held by
 * RankManager or straight to a named rank. Both public entry points call handleRankChange, which
 * checks in turn that the sender is a player, has the right permission, and names an online
 * target. It then loads both LuckPerms users, compares their indices in the rank order, and picks
 * and validates the new rank. Finally it replaces the target's group memberships, saves the user,
 * and messages both players. All feedback text comes from the plugin config through msg.
 */
package me.syntax.syntactical;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /promote and /demote implementation.
 */
public class RankCommand {

    /* ======================= SMALL HELPERS ====================== */

    private static String colorize(String msg) {
        // A null message becomes an empty string, so callers can chain replace on the result
        // without checking.
        if (msg == null) return "";
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    private static String msg(String key) {
        Syntactical plugin = org.bukkit.plugin.java.JavaPlugin.getPlugin(Syntactical.class);
        // The key is prefixed with "messages.", and a missing entry shows a red placeholder that
        // names the key; for example "invalid-rank" with no config entry displays "Missing
        // message: invalid-rank".
        String raw = plugin.getConfig().getString("messages." + key, "&cMissing message: " + key);
        return colorize(raw);
    }

    /* ======================= PUBLIC ENTRY POINTS ====================== */

    public static boolean promote(CommandSender sender, String targetName, String desiredRank) {
        // Returns whether the rank actually changed; the /op handler in Syntactical uses this to
        // decide whether to send its governor message.
        return handleRankChange(sender, targetName, desiredRank, true);
    }

    /**
     * The result is discarded, so a demotion reports back only through chat messages.
     */
    public static void demote(CommandSender sender, String targetName, String desiredRank) {
        handleRankChange(sender, targetName, desiredRank, false);
    }

    /* ======================= CORE LOGIC ====================== */

    private static boolean handleRankChange(CommandSender sender, String targetName, String desiredRank, boolean promote) {

        // The sender's own rank is compared below, so only a Player can go on; the pattern also
        // binds player for its UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(msg("no-permission-console"));
            return false;
        }

        // Permission check
        String perm = promote ? "syntactical.promote" : "syntactical.demote";
        // This is checked here as well as in the Brigadier requirement because Syntactical's /op
        // interception calls promote directly for players who only have op rights.
        if (!sender.hasPermission(perm)) {
            sender.sendMessage(msg("no-permission"));
            return false;
        }

        // Only an exact name of an online player matches, so offline players cannot be ranked.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage(msg("player-not-found"));
            return false;
        }

        LuckPerms lp = LuckPermsProvider.get();

        UUID targetUUID = target.getUniqueId();
        UUID execUUID   = player.getUniqueId();

        User targetUser;
        User execUser;

        // Load users synchronously
        try {
            // join blocks the calling thread until LuckPerms has loaded each user; a failed load
            // is thrown from join and handled by the catch below.
            targetUser = lp.getUserManager().loadUser(targetUUID).join();
            execUser   = lp.getUserManager().loadUser(execUUID).join();
        } catch (Exception e) {
            sender.sendMessage("§cCould not load LuckPerms data. Try again later.");
            return false;
        }

        String currentRank = targetUser.getPrimaryGroup();
        String execRank    = execUser.getPrimaryGroup();

        // Only primary groups are compared. A group that is not in the order gives -1: an unlisted
        // target can be changed by any listed executor, while an unlisted executor is always
        // blocked.
        int targetIdx = RankManager.getIndex(currentRank);
        int execIdx   = RankManager.getIndex(execRank);

        // === HARD RULE: you CANNOT modify equal/higher ranks ===
        if (execIdx <= targetIdx) {
            // Equal indices block as well: with the default order, an admin (5) cannot change
            // another admin (5), but can change a governor (4).
            sender.sendMessage(msg("higher-rank-block"));
            return false;
        }

        String newRank;

        // A non-blank rank means a jump to that rank; null or blank means a single step.
        if (desiredRank != null && !desiredRank.isBlank()) {
            // Specific rank given
            desiredRank = desiredRank.toLowerCase();
            // The rank order is stored lowercase, so the lowercase name must appear in it exactly.
            if (!RankManager.getRankOrder().contains(desiredRank)) {
                sender.sendMessage(msg("invalid-rank"));
                return false;
            }

            // Example: an admin (5) may set any rank up to governor (4); a desired index of 5 or
            // more is refused.
            int desiredIdx = RankManager.getIndex(desiredRank);

            // Cannot set to rank >= your own
            if (desiredIdx >= execIdx) {
                sender.sendMessage(msg("rank-too-high"));
                return false;
            }

            // A promotion must strictly raise the rank: for a lieutenant (3) target, a desired
            // index of 3 is refused and 4 is accepted.
            if (promote && desiredIdx <= targetIdx) {
                sender.sendMessage(msg("not-a-promotion"));
                return false;
            }
            // A demotion must strictly lower the rank, mirroring the promotion check.
            if (!promote && desiredIdx >= targetIdx) {
                sender.sendMessage(msg("not-a-demotion"));
                return false;
            }

            newRank = desiredRank;

        } else {
            // Normal promote / demote (+1 / -1)
            newRank = promote
                    ? RankManager.getNextRank(currentRank)
                    : RankManager.getPreviousRank(currentRank);

            // The result is null when the current rank is at the top or bottom of the order, or is
            // not in it, so an unlisted target can be neither stepped up nor stepped down.
            if (newRank == null) {
                sender.sendMessage(msg(promote ? "cannot-promote" : "cannot-demote"));
                return false;
            }

            // Cannot set to rank >= your own
            if (RankManager.getIndex(newRank) >= execIdx) {
                // Stepping a governor (4) up by an admin (5) would give admin (5), which equals
                // the executor's rank and is refused. A step down always lands below the target,
                // which is already below the executor.
                sender.sendMessage(msg("rank-too-high"));
                return false;
            }
        }

        // === REMOVE ALL EXISTING INHERITANCE NODES ===
        List<Node> toRemove = new ArrayList<>();
        // The nodes are gathered first and removed in a second loop, so the collection being
        // iterated is not changed during iteration.
        for (Node n : targetUser.data().toCollection()) {
            // Only group memberships are removed; permission and other node types are kept. Every
            // parent group goes, including groups that are not in the order, so the user ends with
            // the single new group.
            if (NodeType.INHERITANCE.matches(n)) {
                toRemove.add(n);
            }
        }
        for (Node n : toRemove) {
            targetUser.data().remove(n);
        }

        // === ADD NEW INHERITANCE NODE & SET AS PRIMARY ===
        InheritanceNode node = InheritanceNode.builder(newRank).build();
        // The node is added before setPrimaryGroup so that the user already inherits the group
        // being made primary.
        targetUser.data().add(node);
        targetUser.setPrimaryGroup(newRank);

        // Save
        lp.getUserManager().saveUser(targetUser);

        // Messages
        sender.sendMessage(msg(promote ? "promoted" : "demoted")
                .replace("%target%", target.getName())
                .replace("%rank%", newRank));

        // The target is told who acted; %player% is the sender's name.
        target.sendMessage(msg(promote ? "got-promoted" : "got-demoted")
                .replace("%player%", sender.getName())
                .replace("%rank%", newRank));
        // This is reached only after the user has been saved and both messages sent.
        return true;
    }
}
