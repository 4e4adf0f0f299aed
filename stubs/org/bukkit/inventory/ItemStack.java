// Stand-in for Bukkit's API: a stack of items of one material.
package org.bukkit.inventory;

public record ItemStack(String type, int amount) {
}
