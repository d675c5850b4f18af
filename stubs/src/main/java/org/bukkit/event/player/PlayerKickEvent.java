// Stand-in for the Bukkit API: a player is kicked; the server shows the message unless it is null or empty.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {

    public PlayerKickEvent(Player player, String message) {
        super(player, message);
    }

    public void setLeaveMessage(String message) {
        this.message = message;
    }
}
