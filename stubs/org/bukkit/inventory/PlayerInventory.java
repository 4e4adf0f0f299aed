// Stand-in for Bukkit's API: a player's own inventory, of which
// only the main hand is used.
package org.bukkit.inventory;

public class PlayerInventory {

    private ItemStack itemInMainHand;

    public ItemStack getItemInMainHand() {
        return itemInMainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        itemInMainHand = item;
    }
}
