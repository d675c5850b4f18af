// Stand-in for the Bukkit API: a player, remembered by the stand-in server across quit and join.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends HumanEntity implements CommandSender {

    // Kept by the server: the nodes given with "perm", whether it joined, where it is, what it holds.
    public final Set<String> permissions = new HashSet<>();
    public boolean joined, playedBefore;
    public Location location;
    public ItemStack hand;
    private Scoreboard scoreboard;

    public Player(String name) {
        super(name);
    }

    public String getDisplayName() {
        return getName();
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    @Override
    public void sendMessage(String text) {
        Bukkit.getServer().print("[" + getName() + "] " + text);
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean teleport(Location to) {
        location = to;
        Bukkit.getServer().print(getName() + " -> " + to);
        return true;
    }

    public Location getLocation() {
        return location;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
