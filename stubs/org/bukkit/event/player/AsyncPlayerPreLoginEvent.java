// Stand-in for Bukkit's API: a name is logging in.
package org.bukkit.event.player;

public class AsyncPlayerPreLoginEvent {

    public enum Result { ALLOWED, KICK_BANNED }

    private final String name;
    /**
     * Bukkit lets a listener change the result, but here it is fixed.
     */
    private final Result loginResult;

    public AsyncPlayerPreLoginEvent(String name, Result loginResult) {
        this.name = name;
        this.loginResult = loginResult;
    }

    public String getName() {
        return name;
    }

    public Result getLoginResult() {
        return loginResult;
    }
}
