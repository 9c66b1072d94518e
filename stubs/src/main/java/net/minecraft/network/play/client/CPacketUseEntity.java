/* Stand-in for Minecraft 1.12.2's CPacketUseEntity (host class; a client packet the mixins name). */
package net.minecraft.network.play.client;

public class CPacketUseEntity {
}
