/* Stand-in for Minecraft 1.12.2's SPacketEffect (host class). */
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;
import net.minecraft.util.math.BlockPos;

public class SPacketEffect implements Packet<Object> {
    public SPacketEffect(int type, BlockPos pos, int data, boolean global) {
    }
}
