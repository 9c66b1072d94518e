/* Stand-in for Minecraft 1.12.2's ScoreObjective (host class; named by a mixin). */
package net.minecraft.scoreboard;

public class ScoreObjective {
}
