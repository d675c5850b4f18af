// Stand-in for the Bukkit API: a player dies; the server shows the message unless it is null or empty.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerDeathEvent extends PlayerEvent {

    public PlayerDeathEvent(Player player, String message) {
        super(player, message);
    }

    public Player getEntity() {
        return getPlayer();
    }

    public void setDeathMessage(String message) {
        this.message = message;
    }
}
