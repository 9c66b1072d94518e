/* Stand-in for Minecraft 1.12.2's CPacketCloseWindow (host class; a client packet the mixins name). */
package net.minecraft.network.play.client;

public class CPacketCloseWindow {
}
