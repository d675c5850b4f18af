// Stand-in for the Bukkit API: a human in the world.
package org.bukkit.entity;

public class HumanEntity {

    private final String name;

    public HumanEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
