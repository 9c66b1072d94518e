/* Stand-in for Minecraft 1.12.2's EntityLightningBolt (host class). */
package net.minecraft.entity.effect;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityLightningBolt extends Entity {
    private final boolean effectOnly;

    /**
     * No fire is set around the strike here, unlike vanilla.
     */
    public EntityLightningBolt(World world, double x, double y, double z, boolean effectOnly) {
        super(world);
        this.field_70165_t = x;
        this.field_70163_u = y;
        this.field_70161_v = z;
        this.effectOnly = effectOnly;
    }

    public boolean isEffectOnly() {
        return effectOnly;
    }

    @Override
    public String func_70005_c_() {
        return "lightning_bolt";
    }

    @Override
    public String typeName() {
        return "lightning_bolt";
    }
}
