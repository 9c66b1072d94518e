/*
 * Changes three entity behaviours for vanish and mob disguise. Collision pushing is cancelled when
 * either entity is unpushable. Vanished entities report that they do not trigger pressure plates.
 * Disguise mobs report that nothing was written, so they are left out of saves. Each hook first
 * checks a global flag and returns early when nobody is vanished or disguised, which keeps the
 * common path to one or two calls.
 */
package evtarel.mixin.entity;

import evtarel.disguise.MobDisguiseManager;
import evtarel.vanish.VanishManager;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class MixinEntity {
    /** No pushing when either side of the collision is unpushable. */
    @Inject(method = "applyEntityCollision(Lnet/minecraft/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void evtarel$noPushing(Entity other, CallbackInfo ci) {
        // The per-entity checks are skipped only when both managers are empty. If either one is
        // active, both sides of the collision are checked.
        if (!VanishManager.hasAnyVanished() && !MobDisguiseManager.hasAny()) return;

        if (VanishManager.isUnpushable((Entity) (Object) this) || VanishManager.isUnpushable(other)) {
            ci.cancel();
        }
    }

    /** Vanished entities do not trigger pressure plates. */
    @Inject(method = "doesEntityNotTriggerPressurePlate", at = @At("HEAD"), cancellable = true)
    private void evtarel$noPressurePlates(CallbackInfoReturnable<Boolean> cir) {
        if (!VanishManager.hasAnyVanished()) return;

        if (VanishManager.isVanishedEntity((Entity) (Object) this)) {
            cir.setReturnValue(true);
        }
    }

    /** Disguise mobs are never written to disk. */
    @Inject(method = "writeToNBTOptional(Lnet/minecraft/nbt/NBTTagCompound;)Z", at = @At("HEAD"), cancellable = true)
    private void evtarel$neverSaveDisguiseMobs(NBTTagCompound tag, CallbackInfoReturnable<Boolean> cir) {
        // A false result from writeToNBTOptional tells the caller that no tag was written, so the
        // disguise mob is never stored with its chunk.
        if (!MobDisguiseManager.hasAny()) return;
        if (MobDisguiseManager.isDisguiseMob((Entity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
