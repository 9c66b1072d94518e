/* Stand-in for Minecraft 1.12.2's Packet (host interface); toString is what the console prints. */
package net.minecraft.network;

public interface Packet<T> {
}
