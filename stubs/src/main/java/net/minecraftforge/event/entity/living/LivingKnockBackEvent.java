/* Stand-in for Forge's LivingKnockBackEvent (host class). */
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;

public class LivingKnockBackEvent extends LivingEvent {
    private final float strength;
    private final double ratioX;
    private final double ratioZ;

    /**
     * Lacks Forge's attacker, original values and setters.
     */
    public LivingKnockBackEvent(EntityLivingBase target, float strength, double ratioX, double ratioZ) {
        super(target);
        this.strength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public float getStrength() {
        return strength;
    }

    public double getRatioX() {
        return ratioX;
    }

    public double getRatioZ() {
        return ratioZ;
    }
}
