// Stand-in for Bukkit's API: a placed armor stand.
package org.bukkit.entity;

public class ArmorStand implements Entity {

    private boolean arms;

    public boolean hasArms() {
        return arms;
    }

    public void setArms(boolean arms) {
        this.arms = arms;
    }
}
