// Stand-in for the Bukkit API: static access to the one running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    /** In the order they joined. */
    public static Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(server.online);
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.scoreboardManager;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        return server.dispatch(sender, line);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }
}
