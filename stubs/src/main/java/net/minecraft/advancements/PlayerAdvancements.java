/* Stand-in for Minecraft 1.12.2's PlayerAdvancements (host class; named by a mixin). */
package net.minecraft.advancements;

public class PlayerAdvancements {
}
