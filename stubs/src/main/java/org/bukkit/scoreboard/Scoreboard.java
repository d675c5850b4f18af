// Stand-in for the Bukkit API: the teams that a viewer sees, by name.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * getTeams gives a mutable copy here, unlike Bukkit's unmodifiable set.
 */
public class Scoreboard {

    final Map<String, Team> teams = new LinkedHashMap<>();

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }
}
