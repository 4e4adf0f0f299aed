package me.syntax.syntactical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Handles the rank hierarchy, all comparisons, and next/previous rank helpers.
 */
public class RankManager {

    /**
     * Empty until load runs, so every lookup returns -1 before then.
     */
    private static List<String> rankOrder = new ArrayList<>();

    /**
     * Load the rank order from config.
     */
    public static void load(FileConfiguration config) {
        List<String> configured = config.getStringList("ranks.order");
        // The built-in order is used when ranks.order is missing or empty. Index 0 is the lowest
        // rank.
        if (configured == null || configured.isEmpty()) {
            rankOrder = List.of(
                    "default",
                    "arm-gov",
                    "creative",
                    "lieutenant",
                    "governor",
                    "admin",
                    "senior-admin",
                    "head-of-minecraft"
            );
        } else {
            // lowercase all ranks for comparisons
            ArrayList<String> normalized = new ArrayList<>();
            for (String r : configured) {
                // Null entries are dropped. Duplicates are kept, and getIndex finds the first one.
                if (r != null) normalized.add(r.toLowerCase());
            }
            rankOrder = normalized;
        }
    }

    public static List<String> getRankOrder() {
        // This is a read-only view of the current list; a later load swaps in a new list that this
        // view won't see.
        return Collections.unmodifiableList(rankOrder);
    }

    /**
     * Returns the index of a rank in the hierarchy.
     * -1 if it does not exist.
     */
    public static int getIndex(String rank) {
        if (rank == null) return -1;
        // Lookup is case-insensitive because stored ranks are lowercase.
        return rankOrder.indexOf(rank.toLowerCase());
    }

    /**
     * rankA is higher than rankB?
     */
    public static boolean isHigher(String rankA, String rankB) {
        // Unlisted ranks count as -1, below every listed rank.
        return getIndex(rankA) > getIndex(rankB);
    }

    /**
     * Returns the rank directly above currentRank or null if none.
     */
    public static String getNextRank(String currentRank) {
        int idx = getIndex(currentRank);
        // With the built-in order, "creative" (index 2) gives "lieutenant". The last rank has no
        // next rank.
        if (idx < 0 || idx + 1 >= rankOrder.size()) return null;
        return rankOrder.get(idx + 1);
    }

    /**
     * Returns the rank directly below currentRank or null if none.
     */
    public static String getPreviousRank(String currentRank) {
        int idx = getIndex(currentRank);
        // Index 0 is the bottom and -1 is unlisted; neither has a previous rank.
        if (idx <= 0) return null;
        return rankOrder.get(idx - 1);
    }
}
