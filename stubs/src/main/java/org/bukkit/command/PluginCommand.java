// Stand-in for the Bukkit API: a command that plugin.yml declares, run by the executor the plugin sets.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // A false return shows the usage, which is "/" and the command's name when plugin.yml gives none.
        boolean done = executor.onCommand(sender, this, label, args);
        if (!done) {
            sender.sendMessage("/" + label.toLowerCase());
        }
        return done;
    }
}
