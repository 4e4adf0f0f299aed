// Stand-in for Bukkit's API: something placed in the world.
package org.bukkit.entity;

public interface Entity {
}
