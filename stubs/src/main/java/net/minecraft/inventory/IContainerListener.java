/* Stand-in for Minecraft 1.12.2's IContainerListener (host interface). */
package net.minecraft.inventory;

public interface IContainerListener {
}
