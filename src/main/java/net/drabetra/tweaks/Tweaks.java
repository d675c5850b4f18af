/*
 * Adjusts player behaviour on the server from settings in config.yml, with a scoreboard team that
 * switches player collision on or off. A shared config manager is loaded at enable and read by
 * every event handler and by the command executor. Join, quit, death and respawn handlers hide or
 * send custom messages, teleport players to the stored spawn and run configured action lists; a
 * permission exempts a player from each action. Other handlers block colon-prefixed or listed
 * commands, inventory clicks and item drops. Collision teams are refreshed on join, quit and
 * reload, and cleared on disable.
 */
package net.drabetra.tweaks;

import net.drabetra.core.ConfigManager;
import net.drabetra.core.UtilityManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class Tweaks extends JavaPlugin implements Listener {

    /**
     * Static so TweaksCommand can reach the same manager as Tweaks.configManager; it stays null
     * until onEnable runs, so no handler or command may use it before then.
     */
    protected static ConfigManager configManager = null;

    /**
     * The config must be loaded before updateCollisionRules, which reads
     * misc.disable.player-collision, and the listener is registered last so no event reaches a
     * handler before the config exists.
     */
    public void onEnable() {
        configManager = new ConfigManager(this);
        configManager.add("config.yml", true);
        configManager.loadAll();

        updateCollisionRules();

        getCommand("tweaks").setExecutor(new TweaksCommand(this));
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    /**
     * Puts the collision option back to ALWAYS on every online player's scoreboard teams before
     * the plugin unloads.
     */
    public void onDisable() {
        clearCollisionRules();
    }

    /**
     * Works on the scoreboard of every online player, not only the given one, because each client
     * sees collision through its own scoreboard. On each one it sets the collision option on every
     * team and adds the given player to the collision team, unless they already belong to some
     * team.
     */
    protected void updateCollisionRule(final Player player) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            Scoreboard scoreboard = p.getScoreboard();

            if (scoreboard == null) {
                scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
                p.setScoreboard(scoreboard);
            }

            // The team is created on a scoreboard the first time it is missing, so repeated calls
            // reuse one team per scoreboard.
            Team collisionTeam = scoreboard.getTeam("j3tw-collisions");
            boolean hasTeam = false;

            if (collisionTeam == null) {
                collisionTeam = scoreboard.registerNewTeam("j3tw-collisions");
            }

            // The option is set on every team on the scoreboard, not only the collision team, so
            // players already on other teams also follow the setting.
            if (configManager.get("config.yml").getBoolean("misc.disable.player-collision")) {
                for (Team t : scoreboard.getTeams()) {
                    t.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
                }
            } else {
                for (Team t : scoreboard.getTeams()) {
                    t.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.ALWAYS);
                }
            }

            // A player who is already on any team, including the collision team from an earlier
            // call, is not added again; adding them would move them out of their existing team.
            for (Team t : scoreboard.getTeams()) {
                if (t.getEntries().contains(player.getName())) {
                    hasTeam = true;
                    break;
                }
            }

            if (!hasTeam) {
                collisionTeam.addEntry(player.getName());
            }
        }
    }

    /**
     * Calls updateCollisionRule once per online player, and each call visits every scoreboard, so
     * with 3 players online there are 9 scoreboard passes.
     */
    protected void updateCollisionRules() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            updateCollisionRule(p);
        }
    }

    /**
     * Resets every team on each online player's scoreboard to ALWAYS and takes the given player
     * out of the collision team there; a scoreboard without that team only gets the reset.
     */
    protected void clearCollisionRule(final Player player) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            Scoreboard scoreboard = p.getScoreboard();
            if (scoreboard != null) {
                Team collisionTeam = scoreboard.getTeam("j3tw-collisions");

                for (Team t : scoreboard.getTeams()) {
                    t.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.ALWAYS);
                }

                if (collisionTeam != null) {
                    collisionTeam.removeEntry(player.getName());
                }
            }
        }
    }

    /**
     * The team is looked up on the main scoreboard before the per-player clearing, and only that
     * main-scoreboard team is unregistered afterwards.
     */
    protected void clearCollisionRules() {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

        Team collisionTeam = scoreboard.getTeam("j3tw-collisions");

        for (Player p : Bukkit.getOnlinePlayers()) {
            clearCollisionRule(p);
        }

        if (collisionTeam != null) {
            collisionTeam.unregister();
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // An empty join message replaces the server's default line, so only the configured message
        // below is shown.
        event.setJoinMessage("");
        final Player player = event.getPlayer();
        final String name = player.getName();

        // Runs two ticks after the join, giving the player time to finish joining before the
        // teleport, the inventory clear and the actions.
        new BukkitRunnable() {
            public void run() {
                // The spawn is rebuilt from config on each run, so a spawn set by setspawn takes
                // effect without a reload.
                Location spawn = new Location(Bukkit.getServer().getWorld(configManager.get("config.yml").getString("spawn.location.world")), configManager.get("config.yml")
                        .getDouble("spawn.location.x"), configManager.get("config.yml").getDouble("spawn.location.y"), configManager.get("config.yml")
                        .getDouble("spawn.location.z"), (float) configManager.get("config.yml").getDouble("spawn.location.yaw"), (float) configManager.get("config.yml")
                        .getDouble("spawn.location.pitch"));

                // /join-message Settings
                if (configManager.get("config.yml").getBoolean("join.message.enabled")) {
                    // Every player in every loaded world is a recipient. The joining player's
                    // exempt permission hides the message from everyone except recipients who hold
                    // the bypass permission.
                    for (World w : getServer().getWorlds()) {
                        for (Player ps : w.getPlayers()) {
                            String joinMessage = UtilityManager.setPlaceholders(player, configManager.get("config.yml").getString("join.message.message"));
                            // Check exemption permission first
                            if (!player.hasPermission("tweaks.exempt.join.message")) {
                                UtilityManager.sendFormatted(ps, joinMessage);
                            } else {
                                // If they have the exempt permission, check for the exempt bypass
                                if (ps.hasPermission("tweaks.exempt.join.message.bypass")) {
                                    UtilityManager.sendFormatted(ps, joinMessage);
                                }
                            }
                        }
                    }
                }

                // Example: with join.first.enabled true and a player who has never played before,
                // the keys become join.first.actions.send-to-spawn and
                // join.first.actions.custom-actions, and the exempt permissions gain a .first
                // suffix.
                String first = "";
                if (configManager.get("config.yml").getBoolean("join.first.enabled")) {
                    if (!event.getPlayer().hasPlayedBefore()) {
                        first = ".first";
                    }
                }

                // /join/send-to-spawn Settings
                if (configManager.get("config.yml").getBoolean("join" + first + ".actions.send-to-spawn")) {
                    if (!player.hasPermission("tweaks.exempt.join.sendtospawn" + first)) {
                        player.teleport(spawn);
                    }
                }

                // /join/actions/clear-inventory Settings
                if (configManager.get("config.yml").getBoolean("join.actions.clear-inventory")) {
                    if (!player.hasPermission("tweaks.exempt.join.clearinventory")) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "clear " + name);
                    }
                }

                // /join/actions/custom-actions Settings
                if (!configManager.get("config.yml").getStringList("join" + first + ".actions.custom-actions").isEmpty()) {
                    if (!player.hasPermission("tweaks.exempt.join.customactions" + first)) {
                        UtilityManager.runActions(player, configManager.get("config.yml").getStringList("join" + first + ".actions.custom-actions"));
                    }
                }
            }
        }.runTaskLater(this, 2);

        // Runs at once rather than in the delayed task, so the player joins the collision team on
        // the tick they join.
        updateCollisionRule(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // An empty quit message removes the server's default leave line.
        event.setQuitMessage("");
        final Player player = event.getPlayer();

        // The placeholders are filled in before the enabled check, so they are resolved even when
        // the message is off.
        String leaveMessage = UtilityManager.setPlaceholders(player, configManager.get("config.yml").getString("leave.message.message"));

        // /leave-message Settings
        if (configManager.get("config.yml").getBoolean("leave.message.enabled")) {
            for (World w : getServer().getWorlds()) {
                for (Player ps : w.getPlayers()) {
                    // Check exemption permission first
                    if (!player.hasPermission("tweaks.exempt.leave.message")) {
                        UtilityManager.sendFormatted(ps, leaveMessage);
                    } else {
                        // If they have the exempt permission, check for the exempt bypass
                        if (ps.hasPermission("tweaks.exempt.leave.message.bypass")) {
                            UtilityManager.sendFormatted(ps, leaveMessage);
                        }
                    }
                }
            }
        }

        // /leave/actions/custom-actions Settings
        if (!configManager.get("config.yml").getStringList("leave.actions.custom-actions").isEmpty()) {
            // Leave actions run while the quitting player is still available to the action runner.
            if (!player.hasPermission("tweaks.exempt.leave.customactions")) {
                UtilityManager.runActions(player, configManager.get("config.yml").getStringList("leave.actions.custom-actions"));
            }
        }

        // Takes the leaving player out of the collision team on every remaining scoreboard.
        clearCollisionRule(player);
        // That sets every team to ALWAYS, so the players who stay get the configured rule back.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p != player) {
                updateCollisionRule(p);
            }
        }
    }

    @EventHandler
    public void onPlayerKick(final PlayerKickEvent event) {
        // Only the leave line of a kick is emptied; the quit handler still runs for the player.
        event.setLeaveMessage("");
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        // /death/messages Settings
        if (!configManager.get("config.yml").getBoolean("death.messages.enabled") || player.hasPermission("tweaks.exempt.death.messages")) {
            event.setDeathMessage("");
        }

        // /death/actions/death-actions Settings
        if (!configManager.get("config.yml").getStringList("death.actions.death-actions").isEmpty()) {
            if (!player.hasPermission("tweaks.exempt.death.deathactions")) {
                UtilityManager.runActions(player, configManager.get("config.yml").getStringList("death.actions.death-actions"));
            }
        }
    }

    @EventHandler
    public void onPlayerRespawn(final PlayerRespawnEvent event) {
        // Delaying two ticks moves the teleport and the actions past the respawn itself, so they
        // happen after the server has placed the player at the respawn location.
        new BukkitRunnable() {
            public void run() {
                final Player player = event.getPlayer();

                Location spawn = new Location(Bukkit.getServer().getWorld(configManager.get("config.yml").getString("spawn.location.world")), configManager.get("config.yml")
                        .getDouble("spawn.location.x"), configManager.get("config.yml").getDouble("spawn.location.y"), configManager.get("config.yml")
                        .getDouble("spawn.location.z"), (float) configManager.get("config.yml").getDouble("spawn.location.yaw"), (float) configManager.get("config.yml")
                        .getDouble("spawn.location.pitch"));

                // /death/actions/send-to-spawn Settings
                if (configManager.get("config.yml").getBoolean("death.actions.send-to-spawn")) {
                    if (!player.hasPermission("tweaks.exempt.death.sendtospawn")) {
                        player.teleport(spawn);
                    }
                }

                // /death/actions/respawn-actions Settings
                if (!configManager.get("config.yml").getStringList("death.actions.respawn-actions").isEmpty()) {
                    if (!player.hasPermission("tweaks.exempt.death.respawnactions")) {
                        UtilityManager.runActions(player, configManager.get("config.yml").getStringList("death.actions.respawn-actions"));
                    }
                }
            }
        }.runTaskLater(this, 2);
    }

    @EventHandler
    public void onPlayerMove(final PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location location = player.getLocation();

        // This Location is built from config on every move event, even when the player is not
        // below the limit.
        Location spawn = new Location(Bukkit.getServer().getWorld(configManager.get("config.yml").getString("spawn.location.world")), configManager.get("config.yml").getDouble(
                "spawn.location.x"), configManager.get("config.yml").getDouble("spawn.location.y"), configManager.get("config.yml").getDouble("spawn.location.z"), (float) configManager
                .get("config.yml").getDouble("spawn.location.yaw"), (float) configManager.get("config.yml").getDouble("spawn.location.pitch"));

        // /void/actions/send-to-spawn Settings
        if (location.getY() < 0) {
            if (configManager.get("config.yml").getBoolean("void.actions.send-to-spawn")) {
                if (!player.hasPermission("tweaks.exempt.void.sendtospawn")) {
                    player.teleport(spawn);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerCommandPreprocessEvent(final PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String command = event.getMessage();
        // The label is the first space-separated token and keeps its slash, so "/plugins extra"
        // gives the label "/plugins".
        String[] args = command.split(" ");
        String label = args[0];

        // /misc/disable/colon-commands Settings
        if (configManager.get("config.yml").getBoolean("misc.disable.colon-commands")) {
            // Example: "/minecraft:give" contains a colon and is cancelled for a player without
            // the exempt permission.
            if (label.contains(":")) {
                if (!player.hasPermission("tweaks.exempt.misc.disablecoloncommands")) {
                    UtilityManager.sendFormatted(player, configManager.get("config.yml").getString("lang.no-command-permission"));
                    event.setCancelled(true);
                }
            }
        }

        // /misc/disable/commands Settings
        for (String s : configManager.get("config.yml").getStringList("misc.disable.commands")) {
            if (label.equalsIgnoreCase("/" + s)) {
                if (!player.hasPermission("tweaks.exempt.misc.disablecommands")) {
                    UtilityManager.sendFormatted(player, configManager.get("config.yml").getString("lang.no-command-permission"));
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClickEvent(final InventoryClickEvent event) {
        HumanEntity humanEntity = event.getWhoClicked();
        // The clicking entity is looked up as an online player by its name, so that the permission
        // check below can be made.
        Player player = Bukkit.getPlayer(humanEntity.getName());

        // /misc/disable/inventory-edit Settings
        if (configManager.get("config.yml").getBoolean("misc.disable.inventory-edit")) {
            if (!player.hasPermission("tweaks.exempt.misc.disableinventoryedit")) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerDropItem(final PlayerDropItemEvent event) {
        Player player = event.getPlayer();

        // /misc/disable/item-drop Settings
        if (configManager.get("config.yml").getBoolean("misc.disable.item-drop")) {
            if (!player.hasPermission("tweaks.exempt.misc.disableitemdrop")) {
                // A cancelled drop goes back into the inventory, the rest of a held stack kept.
                event.setCancelled(true);
            }
        }
    }
}
