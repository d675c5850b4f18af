package net.drabetra.tweaks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin in the stand-in server, fed lines as players and the console would type them.
 */
class TweaksTest {

    /**
     * Written with the section sign because sendFormatted has already turned the '&' colour codes
     * of config.yml into it before the text is printed.
     */
    private static final String DENIED = "§cYou do not have permission to do that";

    /**
     * JUnit gives each test method a new instance and so a new folder, so the plugin's data folder
     * starts empty in every test.
     */
    @TempDir
    File folder;

    /** A line "edit FROM => TO" edits config.yml while the server runs, as an admin would. */
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The lines are joined with newlines and read back one at a time, and readLine is
        // overridden so an edit lands exactly when the server reaches that line, after the earlier
        // lines and their ticks.
        BufferedReader in = new BufferedReader(new StringReader(String.join("\n", lines))) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if (line != null && line.startsWith("edit ")) {
                    // FROM and TO are split at " => ", so an edit line without that separator
                    // leaves edit[1] out of range and fails.
                    String[] edit = line.substring(5).split(" => ");
                    edit(edit[0], edit[1]);
                    // The server's play ignores an empty line, yet it still counts as a line, so
                    // twenty ticks pass before the next one as for any other.
                    return "";
                }
                return line;
            }
        };
        // Loads the plugin from target/classes, so the classes must be compiled there first; the
        // stream is encoded as UTF-8 to match the decoding below, which keeps the section signs
        // intact.
        new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new File("target/classes"), in);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Edits config.yml before a start; the first start copies it into the data folder. */
    private void config(String from, String to) throws Exception {
        // A run with no lines only enables and disables the plugin, which is enough for it to copy
        // config.yml out of the plugin's classes.
        if (!new File(folder, "plugins/Tweaks/config.yml").exists()) {
            run();
        }
        edit(from, to);
    }

    private void edit(String from, String to) throws IOException {
        Path config = folder.toPath().resolve("plugins/Tweaks/config.yml");
        String text = Files.readString(config);
        // Fails with FROM as the message when the text is absent, so a changed default config
        // shows up here and not as an edit that silently did nothing; replace changes every
        // occurrence, so FROM must be specific enough.
        assertTrue(text.contains(from), from);
        Files.writeString(config, text.replace(from, to));
    }

    @Test
    void enableRegistersAndDisableClearsCollisionTeam() throws Exception {
        // The last show runs after disable and prints no team line, which is how the test sees the
        // collision team cleared.
        String out = run("join Alice", "console tweaks version", "show Alice", "disable", "show Alice");
        assertTrue(new File(folder, "plugins/Tweaks/config.yml").isFile());
        assertTrue(out.contains("[Alice] §eAlice joined the game\n"), out);
        assertTrue(out.contains("[console] §aTweaks version 1.0.0 by [drabetra]\n"), out);
        assertTrue(out.endsWith("team j3tw-collisions ALWAYS [Alice]\nAlice at world 0.0 64.0 0.0 holding nothing\n"), out);
    }

    @Test
    void joinMessageReachesEveryoneButExemptUnlessBypass() throws Exception {
        config("message: '&e%player% joined", "message: '&e%displayname% joined");
        String out = run("perm Bob tweaks.exempt.join.message", "perm Alice tweaks.exempt.join.message.bypass",
                "join Alice", "join Carol", "join Bob");
        assertTrue(out.contains("[Alice] §eCarol joined the game\n[Carol] §eCarol joined the game\n"), out);
        assertTrue(out.contains("[Alice] §eBob joined the game\n"), out);
        // Bob holds only the exempt node, so his join reaches just Alice, who has the bypass; the
        // absent "* " line shows the server's own join message was cleared so only the plugin's
        // messages go out.
        assertFalse(out.contains("[Carol] §eBob") || out.contains("[Bob] §eBob") || out.contains("* "), out);
    }

    @Test
    void firstJoinReadsFirstActions() throws Exception {
        config("enabled: false", "enabled: true");
        String out = run("join Alice", "quit Alice", "join Alice");
        assertTrue(out.indexOf("Alice -> world 0.0 64.0 0.0") == out.lastIndexOf("Alice ->"), out);
        // The teleport precedes the leave message, which ties it to the first join and not the
        // second.
        assertTrue(out.indexOf("Alice ->") < out.indexOf("[Alice] §eAlice left"), out);
    }

    @Test
    void joinClearsInventoryAndRunsActionsAsConsole() throws Exception {
        // The action keeps its leading slash to check it is stripped, and %player% must be filled
        // in before the console runs it.
        config("clear-inventory: false\n    custom-actions: []", "clear-inventory: true\n    custom-actions: ['/tweaks spawn %player%']");
        String out = run("hold Alice stone", "hold Bob stone", "perm Bob tweaks.exempt.join.clearinventory", "join Alice", "join Bob",
                "show Alice", "show Bob");
        assertTrue(out.contains("Alice -> world 0.0 64.0 0.0\n[console] §aTeleported Alice to spawn\n"), out);
        assertTrue(out.contains("Alice at world 0.0 64.0 0.0 holding nothing\n"), out);
        // Bob holds the exemption node, so his stone survives the join.
        assertTrue(out.contains("Bob at world 0.0 64.0 0.0 holding stone\n"), out);
    }

    @Test
    void collisionTeamFollowsConfigAndReload() throws Exception {
        String out = run("join Alice", "join Bob", "show Alice", "edit player-collision: false => player-collision: true", "show Alice",
                "console tweaks reload", "show Alice");
        // The edit alone changes nothing: the team still reads ALWAYS until tweaks reload re-reads
        // config.yml and the rule turns to NEVER.
        assertTrue(out.contains("team j3tw-collisions ALWAYS [Alice, Bob]\nAlice at world 0.0 64.0 0.0 holding nothing\nteam j3tw-collisions ALWAYS [Alice, Bob]\n"), out);
        assertTrue(out.endsWith("[console] §aTweaks 1.0.0 reloaded\nAlice at world 0.0 64.0 0.0 holding nothing\nteam j3tw-collisions NEVER [Alice, Bob]\n"), out);
    }

    @Test
    void quitAndKickSendLeaveMessageAndLeaveTeam() throws Exception {
        // The blank line and death in FROM pin the edit to the empty list directly above the death
        // section, since replace would otherwise change every matching list.
        config("custom-actions: []\n\ndeath", "custom-actions: ['tweaks spawn %player%']\n\ndeath");
        config("player-collision: false", "player-collision: true");
        String out = run("perm Carol tweaks.exempt.leave.message", "perm Alice tweaks.exempt.leave.message.bypass", "join Alice", "join Bob", "join Carol",
                "kick Bob", "quit Carol", "show Alice");
        assertTrue(out.contains("[Alice] §eBob left the game\n[Bob] §eBob left the game\n"), out);
        // A kick also fires a quit, yet Bob's action line appears here; Carol's leave reaches only
        // Alice, who holds the bypass node, and her own action then teleports her.
        assertTrue(out.contains("[console] §aTeleported Bob to spawn\n[Alice] §eCarol left the game\nCarol ->"), out);
        assertFalse(out.contains("[Carol] §eCarol left") || out.contains("* "), out);
        // Bob and Carol have left the team once gone, and the earlier edit turned the rule to
        // NEVER.
        assertTrue(out.endsWith("team j3tw-collisions NEVER [Alice]\n"), out);
    }

    @Test
    void deathMessageAndActionsAndRespawnToSpawn() throws Exception {
        String out = run("perm Bob tweaks.exempt.death.messages", "join Alice", "join Bob", "die Alice", "die Bob");
        // Bob is exempt from death messages, so only Alice's death is printed as a server line.
        assertTrue(out.contains("* Alice died\n") && !out.contains("* Bob"), out);
        // The first run already copied config.yml, so this edit applies straight away for the
        // second start in the same folder.
        config("enabled: true\n  actions:\n    send-to-spawn: false\n    death-actions: []\n    respawn-actions: []",
                "enabled: false\n  actions:\n    send-to-spawn: true\n    death-actions: ['clear %player%']\n    respawn-actions: ['tweaks version']");
        out = run("hold Alice stone", "join Alice", "move Alice 5 70 5", "die Alice", "show Alice", "respawn Alice");
        assertFalse(out.contains("* Alice died"), out);
        // Holding nothing right after death shows the clear death action ran through the server's
        // own clear command.
        assertTrue(out.contains("holding nothing\nteam"), out);
        // Respawn ends with a teleport to spawn and then the console's reply to the respawn action
        // tweaks version.
        assertTrue(out.endsWith("Alice -> world 0.0 64.0 0.0\n[console] §aTweaks version 1.0.0 by [drabetra]\n"), out);
    }

    @Test
    void voidSendsToSpawnOnNextMove() throws Exception {
        String out = run("join Alice", "move Alice 3 -5 3", "show Alice", "move Alice 3 -6 3", "show Alice");
        // The move to -5 lands Alice there untouched; on the next move the plugin teleports her,
        // and because her location has then changed the server drops the move to -6, leaving her
        // at spawn.
        assertTrue(out.contains("Alice at world 3.0 -5.0 3.0 holding nothing\nteam j3tw-collisions ALWAYS [Alice]\nAlice -> world 0.0 64.0 0.0\nAlice at world 0.0 64.0 0.0"), out);
    }

    @Test
    void blockedCommandsAreCancelledButForExempt() throws Exception {
        config("colon-commands: false", "colon-commands: true");
        config("commands: []", "commands: [gamemode]");
        String out = run("join Alice", "cmd Alice /minecraft:tp", "cmd Alice /GameMode creative", "cmd Alice /gamemodes", "perm Bob tweaks.exempt.misc.disablecommands",
                "join Bob", "cmd Bob /gamemode creative");
        // /minecraft:tp is refused by the colon rule, /GameMode matches the blocked gamemode
        // whatever its case, and /gamemodes is not blocked, so it reaches the server as unknown.
        assertTrue(out.contains(DENIED + "\ncancelled\n[Alice] " + DENIED + "\ncancelled\n[server] unknown command: gamemodes\n"), out);
        // Bob's exemption lets gamemode through to the server, which has no such command.
        assertTrue(out.endsWith("[server] unknown command: gamemode creative\n"), out);
    }

    @Test
    void inventoryClicksAndDropsAreBlockedButForExempt() throws Exception {
        config("inventory-edit: false\n    item-drop: false", "inventory-edit: true\n    item-drop: true");
        String out = run("join Alice", "hold Alice stone 64", "click Alice", "drop Alice", "show Alice");
        // The cancelled drop returns the item to the hand, so the stack is still all 64.
        assertTrue(out.contains("cancelled\nAlice at world 0.0 64.0 0.0 holding stone x64\n"), out);
        out = run("perm Bob tweaks.exempt.misc.disableinventoryedit", "perm Bob tweaks.exempt.misc.disableitemdrop", "join Bob", "hold Bob stone",
                "click Bob", "drop Bob");
        // Bob's click and drop are not cancelled, so one stone lands on the ground right after his
        // join.
        assertTrue(out.endsWith("Bob joined the game\non the ground: stone\n"), out);
    }

    @Test
    void helpListsOnlyPermittedSubcommandsWithTypedLabel() throws Exception {
        String out = run("join Alice", "cmd Alice /tweaks", "perm Alice tweaks.cmd.tweaks", "perm Alice tweaks.cmd.tweaks.getspawn", "perm Alice tweaks.cmd.tweaks.spawn",
                "cmd Alice /tweaks", "cmd Alice /Tweaks nothing", "cmd Alice /tweaks getspawn", "cmd Alice /tweaks reload");
        String help = "[Alice] §6Tweaks commands:\n[Alice] §e/%1$s getspawn §7- Get the spawn point\n[Alice] §e/%1$s spawn §7- Teleport to the spawn point\n";
        // Help lists only getspawn and spawn, the subcommands Alice has nodes for, each under the
        // label as typed; an unknown subcommand also shows help, and reload is refused.
        assertTrue(out.contains("[Alice] " + DENIED + "\n" + help.formatted("tweaks") + help.formatted("Tweaks") + "[Alice] §aSpawn is at world 0 64 0\n[Alice] " + DENIED + "\n"), out);
    }

    @Test
    void setspawnIsKeptOverRestartAndNeedsPlayer() throws Exception {
        String out = run("perm Alice tweaks.cmd.tweaks", "perm Alice tweaks.cmd.tweaks.setspawn", "join Alice", "move Alice 10 70 -12.7",
                "cmd Alice /tweaks setspawn", "console tweaks setspawn");
        // Coordinates are cut to whole numbers toward zero, so -12.7 shows as -12 and not -13; the
        // console gets a refusal since setspawn needs a player's location.
        assertTrue(out.endsWith("[Alice] §aSpawn set to world 10 70 -12\n[console] §cOnly players can do that\n"), out);
        // A second run in the same folder still reports the new spawn, so setspawn saved it to
        // disk.
        assertTrue(run("console tweaks getspawn").contains("[console] §aSpawn is at world 10 70 -12\n"));
    }

    @Test
    void spawnTeleportsSelfOrOthers() throws Exception {
        String out = run("perm Alice tweaks.cmd.tweaks", "perm Alice tweaks.cmd.tweaks.spawn", "join Alice", "join Bob", "cmd Alice /tweaks spawn",
                "cmd Alice /tweaks spawn Bob", "console tweaks spawn Bob", "console tweaks spawn Nobody", "console tweaks spawn");
        String self = "Alice -> world 0.0 64.0 0.0\n[Alice] §aTeleported to spawn\n";
        // With no name the sender is teleported, with a name that online player is; an unknown
        // name fails, and the console without a name is refused.
        assertTrue(out.contains(self + self + "Bob -> world 0.0 64.0 0.0\n[console] §aTeleported Bob to spawn\n"
                + "[console] §cPlayer not found\n[console] §cOnly players can do that\n"), out);
    }
}
