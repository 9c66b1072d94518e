/* Stand-in for Minecraft 1.12.2's SoundEvent (host class). */
package net.minecraft.util;

public class SoundEvent {
}
