// Stand-in for the Bukkit API: a click in an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {

    private final HumanEntity who;

    public InventoryClickEvent(HumanEntity who) {
        this.who = who;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }
}
