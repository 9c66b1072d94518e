package evtarel.mixin.server;

import evtarel.vanish.VanishManager;

import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops a vanished player from earning advancements: granting a criterion is
 * refused at the source while the owning player is vanished.
 */
@Mixin(PlayerAdvancements.class)
public abstract class MixinPlayerAdvancements
{
    @Shadow private EntityPlayerMP field_192762_j;

    @Inject(method = "grantCriterion", at = @At("HEAD"), cancellable = true)
    private void evtarel$noAdvancementsWhileVanished(CallbackInfoReturnable<Boolean> cir)
    {
        // Setting a return value on a cancellable callback skips the rest of the method. The
        // criterion is never recorded, and the caller sees false.
        if (VanishManager.isVanished(this.field_192762_j))
        {
            cir.setReturnValue(false);
        }
    }
}
