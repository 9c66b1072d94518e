/* Stand-in for Minecraft 1.12.2's SPacketSoundEffect (host class). */
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public class SPacketSoundEffect implements Packet<Object> {
    /**
     * Empty body here; vanilla Minecraft stores these values.
     */
    public SPacketSoundEffect(SoundEvent sound, SoundCategory category, double x, double y, double z, float volume,
            float pitch) {
    }
}
