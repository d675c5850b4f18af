package net.drabetra.core;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Helpers for configured texts and actions.
 */
public class UtilityManager {

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player%", player.getName()).replace("%displayname%", player.getDisplayName());
    }

    /**
     * Texts in config.yml write colours with '&'.
     */
    public static void sendFormatted(CommandSender sender, String text) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', text));
    }

    /**
     * Each action is a command line that the console runs, in list order; a leading slash is
     * optional in config.yml.
     */
    public static void runActions(Player player, List<String> actions) {
        for (String action : actions) {
            String line = setPlaceholders(player, action);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
        }
    }
}
