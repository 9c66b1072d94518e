/* Stand-in for Minecraft 1.12.2's SoundEvents (host class): the container sounds the mod compares. */
package net.minecraft.init;

import net.minecraft.util.SoundEvent;

public class SoundEvents {
    public static final SoundEvent field_187657_V = new SoundEvent();
    public static final SoundEvent field_187651_T = new SoundEvent();
    public static final SoundEvent field_187520_aJ = new SoundEvent();
    public static final SoundEvent field_187519_aI = new SoundEvent();
    public static final SoundEvent field_191262_fB = new SoundEvent();
    public static final SoundEvent field_191261_fA = new SoundEvent();
}
