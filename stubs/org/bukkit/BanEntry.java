// Stand-in for Bukkit's API: one entry of a ban list.
package org.bukkit;

public final class BanEntry {

    private final String reason;
    private final String source;

    public BanEntry(String reason, String source) {
        this.reason = reason;
        this.source = source;
    }

    public String getReason() {
        return reason;
    }

    public String getSource() {
        return source;
    }
}
