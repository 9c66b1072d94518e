/* Stand-in for Minecraft 1.12.2's spawn packets (SPacketSpawnPlayer, SPacketSpawnMob; host classes). */
package net.minecraft.network.play.server;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.network.Packet;

public class SPacketSpawn implements Packet<Object> {
    private final String text;

    /**
     * One class covers vanilla Minecraft's separate player and mob spawn packets, keeping only
     * text.
     */
    public SPacketSpawn(Entity entity) {
        this.text = entity instanceof EntityPlayer ? "SpawnPlayer " + entity.func_70005_c_()
                : "SpawnMob " + entity.typeName() + " #" + entity.func_145782_y();
    }

    @Override
    public String toString() {
        return text;
    }
}
