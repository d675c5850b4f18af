// Stand-in for the Bukkit API: a stack of one kind of item, known by its name and amount.
package org.bukkit.inventory;

public class ItemStack {

    public final String type;
    public int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount == 1 ? type : type + " x" + amount;
    }
}
