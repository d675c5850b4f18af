// Stand-in for the Bukkit API: a team of a scoreboard, with its entries and its collision rule.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

public class Team {

    public enum Option {
        COLLISION_RULE
    }

    public enum OptionStatus {
        ALWAYS, NEVER
    }

    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private OptionStatus collision = OptionStatus.ALWAYS;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    /** COLLISION_RULE is the one option. */
    public void setOption(Option option, OptionStatus status) {
        collision = status;
    }

    public Set<String> getEntries() {
        return new LinkedHashSet<>(entries);
    }

    /** An entry is in at most one team of a scoreboard, so adding moves it here. */
    public void addEntry(String entry) {
        for (Team team : scoreboard.teams.values()) {
            team.entries.remove(entry);
        }
        entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    public void unregister() {
        scoreboard.teams.remove(name);
    }

    /** As the server's show prints it: TEAM COLLISION [ENTRIES]. */
    @Override
    public String toString() {
        return name + " " + collision + " " + entries;
    }
}
