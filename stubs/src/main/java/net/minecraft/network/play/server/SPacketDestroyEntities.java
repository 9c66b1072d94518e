/* Stand-in for Minecraft 1.12.2's SPacketDestroyEntities (host class). */
package net.minecraft.network.play.server;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.network.Packet;

public class SPacketDestroyEntities implements Packet<Object> {
    private final String text;

    /**
     * Takes an entity, unlike vanilla Minecraft's entity ids, and only builds console text.
     */
    public SPacketDestroyEntities(Entity entity) {
        this.text = "DestroyEntities " + (entity instanceof EntityPlayer ? entity.func_70005_c_()
                : entity.typeName() + " #" + entity.func_145782_y());
    }

    @Override
    public String toString() {
        return text;
    }
}
