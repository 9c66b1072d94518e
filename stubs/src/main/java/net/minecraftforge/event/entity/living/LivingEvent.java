/* Stand-in for Forge's LivingEvent (host class). */
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.fml.common.eventhandler.Event;

public class LivingEvent extends Event {
    private final EntityLivingBase entityLiving;

    public LivingEvent(EntityLivingBase entity) {
        this.entityLiving = entity;
    }

    public EntityLivingBase getEntityLiving() {
        return entityLiving;
    }

    /**
     * Forge's inherited getEntity is typed Entity, not EntityLivingBase.
     */
    public EntityLivingBase getEntity() {
        return entityLiving;
    }
}
