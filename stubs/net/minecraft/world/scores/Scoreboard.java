// Stand-in for Minecraft's Scoreboard: teams by name and their members.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps teams by name; as in Minecraft, a duplicate name throws and joining one team leaves any
 * other.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team named '" + name + "' already exists");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        teams.values().forEach(t -> t.getPlayers().remove(player));
        return team.getPlayers().add(player);
    }
}
