/* Stand-in for Minecraft 1.12.2's IScoreCriteria (host interface; named by a mixin). */
package net.minecraft.scoreboard;

public interface IScoreCriteria {
}
