/*
 * Runs the /tweaks command. onCommand first requires tweaks.cmd.tweaks and then picks a subcommand
 * from the first argument: getspawn, reload, setspawn, spawn or version. An empty or unknown
 * argument falls back to a help list that shows only the entries the sender may use. Spawn values
 * are read from and written to the same config.yml that the Tweaks listeners read, so a changed
 * spawn takes effect on the next event.
 */
package net.drabetra.tweaks;

import net.drabetra.core.UtilityManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class TweaksCommand implements CommandExecutor {

    /**
     * Used for the plugin description and to refresh collision teams around a reload.
     */
    private Tweaks plugin;

    protected TweaksCommand(Tweaks plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends the title and then one line per subcommand the sender has permission for. In
     * lang.help-items, {0} becomes the typed label plus the subcommand, and {1} becomes the
     * description.
     */
    private void listHelp(CommandSender sender, String label) {
        FileConfiguration configFile = Tweaks.configManager.get("config.yml");

        // /tweaks Command
        UtilityManager.sendFormatted(sender, configFile.getString("lang.help-title").replace("{0}", plugin.getDescription().getName()));
        if (sender.hasPermission("tweaks.cmd.tweaks.getspawn")) {
            String command = label + " getspawn";
            String desc = "Get the spawn point";
            UtilityManager.sendFormatted(sender, configFile.getString("lang.help-items").replace("{0}", command).replace("{1}", desc));
        }
        if (sender.hasPermission("tweaks.cmd.tweaks.reload")) {
            String command = label + " reload";
            String desc = "Reload plugin settings and configurations";
            UtilityManager.sendFormatted(sender, configFile.getString("lang.help-items").replace("{0}", command).replace("{1}", desc));
        }
        if (sender.hasPermission("tweaks.cmd.tweaks.setspawn")) {
            String command = label + " setspawn";
            String desc = "Set the spawn point";
            UtilityManager.sendFormatted(sender, configFile.getString("lang.help-items").replace("{0}", command).replace("{1}", desc));
        }
        if (sender.hasPermission("tweaks.cmd.tweaks.spawn")) {
            String command = label + " spawn";
            String desc = "Teleport to the spawn point";
            UtilityManager.sendFormatted(sender, configFile.getString("lang.help-items").replace("{0}", command).replace("{1}", desc));
        }
        if (sender.hasPermission("tweaks.cmd.tweaks.version")) {
            String command = label + " version";
            String desc = "List plugin version information";
            UtilityManager.sendFormatted(sender, configFile.getString("lang.help-items").replace("{0}", command).replace("{1}", desc));
        }
    }

    /**
     * Always returns true, so Bukkit never shows the command's usage text; every failure is
     * reported through a lang message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        FileConfiguration configFile = Tweaks.configManager.get("config.yml");

        // /tweaks Command
        if (sender.hasPermission("tweaks.cmd.tweaks")) {
            // With no arguments the help list is shown, so args[0] is only read when at least one
            // argument exists.
            if (args.length == 0) {
                listHelp(sender, label);
            } else if (args[0].equalsIgnoreCase("getspawn")) {
                if (sender.hasPermission("tweaks.cmd.tweaks.getspawn")) {
                    // Coordinates are cast to int, which truncates toward zero: x = -12.7 is shown
                    // as -12 and y = 64.9 as 64.
                    UtilityManager.sendFormatted(sender, configFile.getString("lang.getspawn").replace("{0}", configFile.getString("spawn.location.world")).replace("{1}", "" + (int) configFile.getDouble("spawn.location.x")).replace("{2}", "" + (int) configFile.getDouble("spawn.location.y")).replace("{3}", "" + (int) configFile.getDouble("spawn.location.z")));
                } else {
                    UtilityManager.sendFormatted(sender, configFile.getString("lang.no-command-permission"));
                }
            } else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("load") || args[0].equalsIgnoreCase("r")) {
                if (sender.hasPermission("tweaks.cmd.tweaks.reload")) {
                    // The teams are cleared before the config reloads and rebuilt after it, so a
                    // changed player-collision setting is applied fresh. "load" and "r" are
                    // accepted as aliases for reload.
                    plugin.clearCollisionRules();
                    Tweaks.configManager.loadAll();
                    UtilityManager.sendFormatted(sender, configFile.getString("lang.reload").replace("{0}", plugin.getDescription().getName()).replace("{1}", plugin.getDescription().getVersion()));
                    plugin.updateCollisionRules();
                } else {
                    UtilityManager.sendFormatted(sender, configFile.getString("lang.no-command-permission"));
                }
            } else if (args[0].equalsIgnoreCase("setspawn")) {
                if (sender.hasPermission("tweaks.cmd.tweaks.setspawn")) {
                    Player player = null;

                    if (sender instanceof Player) {
                        player = (Player) sender;
                        Location loc = player.getLocation();
                        // Stores the sender's exact position, yaw and pitch; the confirmation
                        // message shows only the truncated whole coordinates.
                        configFile.set("spawn.location.world", loc.getWorld().getName());
                        configFile.set("spawn.location.x", loc.getX());
                        configFile.set("spawn.location.y", loc.getY());
                        configFile.set("spawn.location.z", loc.getZ());
                        configFile.set("spawn.location.yaw", loc.getYaw());
                        configFile.set("spawn.location.pitch", loc.getPitch());
                        // Writes the new spawn to disk, so it persists across restarts.
                        Tweaks.configManager.saveAll();
                        UtilityManager.sendFormatted(sender, configFile.getString("lang.setspawn").replace("{0}", loc.getWorld().getName()).replace("{1}", "" + (int) loc.getX()).replace("{2}", "" + (int) loc.getY()).replace("{3}", "" + (int) loc.getZ()));
                    } else {
                        UtilityManager.sendFormatted(sender, configFile.getString("lang.error-not-player"));
                    }
                } else {
                    UtilityManager.sendFormatted(sender, configFile.getString("lang.no-command-permission"));
                }
            } else if (args[0].equalsIgnoreCase("spawn")) {
                if (sender.hasPermission("tweaks.cmd.tweaks.spawn")) {
                    Player player = null;

                    // The sender is a Player only when run in game; from the console it stays
                    // null.
                    if (sender instanceof Player)
                        player = (Player) sender;
                    Location spawn = new Location(Bukkit.getServer().getWorld(configFile.getString("spawn.location.world")), configFile.getDouble("spawn.location.x"), configFile.getDouble("spawn.location.y"), configFile.getDouble("spawn.location.z"), (float) configFile.getDouble("spawn.location.yaw"), (float) configFile.getDouble("spawn.location.pitch"));
                    // With no target name the sender teleports themself, which needs a player
                    // sender.
                    if (args.length == 1) {
                        if (player != null) {
                            player.teleport(spawn);
                            UtilityManager.sendFormatted(sender, configFile.getString("lang.spawn"));
                        } else {
                            UtilityManager.sendFormatted(sender, configFile.getString("lang.error-not-player"));
                        }
                    } else {
                        // A target name is used only with the .others permission; without it the
                        // name is ignored and the sender is sent to spawn as if none were given.
                        if (sender.hasPermission("tweaks.cmd.tweaks.spawn.others")) {
                            player = Bukkit.getServer().getPlayer(args[1]);
                            if (player != null) {
                                player.teleport(spawn);
                                UtilityManager.sendFormatted(sender, configFile.getString("lang.spawn-other").replace("{0}", player.getDisplayName()));
                            } else {
                                UtilityManager.sendFormatted(sender, configFile.getString("lang.player-not-found"));
                            }
                        } else {
                            if (player != null) {
                                player.teleport(spawn);
                                UtilityManager.sendFormatted(sender, configFile.getString("lang.spawn"));
                            } else {
                                UtilityManager.sendFormatted(sender, configFile.getString("lang.error-not-player"));
                            }
                        }

                    }
                } else {
                    UtilityManager.sendFormatted(sender, configFile.getString("lang.no-command-permission"));
                }
            } else {
                if (args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("v")) {
                    if (sender.hasPermission("tweaks.cmd.tweaks.version")) {
                        // {2} is filled from the list of authors turned to text, which gives a
                        // bracketed list such as "[A, B]". "v" is accepted as an alias.
                        UtilityManager.sendFormatted(sender, configFile.getString("lang.version").replace("{0}", plugin.getDescription().getName()).replace("{1}", plugin.getDescription().getVersion()).replace("{2}", plugin.getDescription().getAuthors() + ""));
                    } else {
                        UtilityManager.sendFormatted(sender, configFile.getString("lang.no-command-permission"));
                    }
                } else {
                    // Any unrecognised subcommand shows the same help list as no argument.
                    listHelp(sender, label);
                }
            }
        } else {
            UtilityManager.sendFormatted(sender, configFile.getString("lang.no-command-permission"));
        }
        return true;
    }

}
