/*
 * Living entities that VanishManager reports as intangible return false from canBeCollidedWith,
 * which vanilla uses to decide whether projectiles and ray traces can hit an entity.
 */
package evtarel.mixin.entity;

import evtarel.vanish.VanishManager;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityLivingBase.class)
public abstract class MixinEntityLivingBase {
    /** Intangible entities cannot be collided with, so projectiles pass through them. */
    @Inject(method = "canBeCollidedWith", at = @At("HEAD"), cancellable = true)
    private void evtarel$projectilesPassThrough(CallbackInfoReturnable<Boolean> cir) {
        // Only the intangible case is overridden; every other entity keeps the original result.
        if (VanishManager.isIntangible((Entity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
