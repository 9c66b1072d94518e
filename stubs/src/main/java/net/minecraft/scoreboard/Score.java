/* Stand-in for Minecraft 1.12.2's Score (host class; named by a mixin). */
package net.minecraft.scoreboard;

public class Score {
    private final String scorePlayerName;

    public Score(String scorePlayerName) {
        this.scorePlayerName = scorePlayerName;
    }

    /** getPlayerName */
    public String func_96653_e() {
        return scorePlayerName;
    }
}
