// Stand-in for the Bukkit API: a player joins; the server shows the message unless it is null or empty.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player, String message) {
        super(player, message);
    }

    public void setJoinMessage(String message) {
        this.message = message;
    }
}
