/* Stand-in for Minecraft 1.12.2's Potion (host class). */
package net.minecraft.potion;

public class Potion {
}
