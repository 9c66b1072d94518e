package evtarel.mixin.entity;

import evtarel.vanish.VanishManager;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityLiving.class)
public abstract class MixinEntityLiving {
    /** Mobs cannot pick an untargetable entity as their target. */
    @Inject(method = "setAttackTarget(Lnet/minecraft/entity/EntityLivingBase;)V", at = @At("HEAD"), cancellable = true)
    private void evtarel$neverTargetHiddenPlayers(EntityLivingBase target, CallbackInfo ci) {
        // The check runs even for a null argument. Null is how a target is cleared, so
        // isUntargetable must treat it as targetable.
        if (VanishManager.isUntargetable(target)) {
            ci.cancel();
        }
    }

    /** A target that became untargetable after it was set is reported as no target. */
    @Inject(method = "getAttackTarget", at = @At("RETURN"), cancellable = true)
    private void evtarel$forgetHiddenTarget(CallbackInfoReturnable<EntityLivingBase> cir) {
        // This is checked on every read, so a target set before vanishing is hidden without
        // clearing the stored field. The return value may be null.
        if (VanishManager.isUntargetable(cir.getReturnValue())) {
            cir.setReturnValue(null);
        }
    }
}
