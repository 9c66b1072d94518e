/* Stand-in for Minecraft 1.12.2's Scoreboard (host class; the stand-in server keeps no objectives). */
package net.minecraft.scoreboard;

import java.util.ArrayList;
import java.util.Collection;

public class Scoreboard {
    /** getObjectivesFromCriteria */
    public Collection<ScoreObjective> func_96520_a(IScoreCriteria criteria) {
        return new ArrayList<>();
    }
}
