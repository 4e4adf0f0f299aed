// Stand-in for Bukkit's API: a player places an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's event, this one cannot be cancelled.
 */
public class EntityPlaceEvent {

    private final Entity entity;
    private final Player player;

    public EntityPlaceEvent(Entity entity, Player player) {
        this.entity = entity;
        this.player = player;
    }

    public Entity getEntity() {
        return entity;
    }

    public Player getPlayer() {
        return player;
    }
}
