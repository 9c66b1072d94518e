/*
 * Pushes the manager's player field_73090_b as sound actor at the head of four interaction methods
 * and pops it at each normal return, so sounds they raise are attributed to that player. These
 * hooks neither check the thread nor reset state, so each push relies on its RETURN pop;
 * onBlockClicked has its own pair because it returns void.
 */
package evtarel.mixin.server;

import evtarel.vanish.VanishManager;

import net.minecraft.server.management.PlayerInteractionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sound-source tracking for interactions: right-click on a block, right-click use,
 * block harvesting and block clicks are bracketed with this manager's player as the
 * sound actor.
 */
@Mixin(PlayerInteractionManager.class)
public abstract class MixinPlayerInteractionManager
{
    /**
     * The three methods share one pair of hooks; CallbackInfoReturnable<?> fits any of their
     * return types.
     */
    @Inject(method = {"processRightClickBlock", "processRightClick", "tryHarvestBlock"}, at = @At("HEAD"))
    private void evtarel$beginInteraction(CallbackInfoReturnable<?> cir)
    {
        VanishManager.pushSoundActor(((PlayerInteractionManager) (Object) this).field_73090_b);
    }

    @Inject(method = {"processRightClickBlock", "processRightClick", "tryHarvestBlock"}, at = @At("RETURN"))
    private void evtarel$endInteraction(CallbackInfoReturnable<?> cir)
    {
        VanishManager.popSoundActor();
    }

    @Inject(method = "onBlockClicked", at = @At("HEAD"))
    private void evtarel$beginBlockClick(CallbackInfo ci)
    {
        VanishManager.pushSoundActor(((PlayerInteractionManager) (Object) this).field_73090_b);
    }

    @Inject(method = "onBlockClicked", at = @At("RETURN"))
    private void evtarel$endBlockClick(CallbackInfo ci)
    {
        VanishManager.popSoundActor();
    }
}
