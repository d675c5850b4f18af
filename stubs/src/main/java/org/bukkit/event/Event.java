// Stand-in for the Bukkit API: what the server hands to listeners; a listener may cancel it.
package org.bukkit.event;

public class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
