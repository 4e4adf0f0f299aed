package me.syntax.syntactical;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPlaceEvent;

public class ArmorStandListener implements Listener {

    private final Syntactical plugin;

    public ArmorStandListener(Syntactical plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onArmorStandPlace(EntityPlaceEvent event) {
        Player player = event.getPlayer();
        // Arms only when the placer has /enablearms on; an absent entry means off, and the stand
        // is left as placed.
        if (player != null && event.getEntity() instanceof ArmorStand stand
                && plugin.getArmsEnabled().getOrDefault(player.getUniqueId(), false)) {
            stand.setArms(true);
        }
    }
}
