/* Stand-in for Minecraft 1.12.2's SPacketSpawnGlobalEntity (host class): a lightning bolt. */
package net.minecraft.network.play.server;

import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.network.Packet;

public class SPacketSpawnGlobalEntity implements Packet<Object> {
    private final EntityLightningBolt bolt;

    public SPacketSpawnGlobalEntity(EntityLightningBolt bolt) {
        // Keeps the bolt itself; vanilla Minecraft copies its id and position when the packet is
        // built.
        this.bolt = bolt;
    }

    @Override
    public String toString() {
        return "Lightning " + bolt.field_70165_t + " " + bolt.field_70163_u + " " + bolt.field_70161_v
                + (bolt.isEffectOnly() ? " (effect only)" : "");
    }
}
