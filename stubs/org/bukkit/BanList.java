// Stand-in for Bukkit's API: the server's name ban list.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BanList {

    public enum Type { NAME }

    /**
     * Names are matched ignoring case.
     */
    private final Map<String, BanEntry> entries = new HashMap<>();

    public BanEntry getBanEntry(String target) {
        return entries.get(target.toLowerCase(Locale.ROOT));
    }

    public void addBan(String target, String reason, String source) {
        entries.put(target.toLowerCase(Locale.ROOT), new BanEntry(reason, source));
    }

    public void pardon(String target) {
        entries.remove(target.toLowerCase(Locale.ROOT));
    }
}
