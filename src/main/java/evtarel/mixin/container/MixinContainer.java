/*
 * When a server player starts listening to a container whose runtime class is the wormhole
 * container, the container and player are handed to WormholeCompat so its targets are filtered
 * before vanilla goes on adding the listener.
 */
package evtarel.mixin.container;

import evtarel.compat.WormholeCompat;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IContainerListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Filters the targets of Bountiful Baubles' wormhole container as soon as a
 * player starts listening to it.
 */
@Mixin(Container.class)
public abstract class MixinContainer {
    @Inject(method = "addListener", at = @At("HEAD"))
    private void evtarel$filterWormholeTargets(IContainerListener listener, CallbackInfo ci) {
        if (!(listener instanceof EntityPlayerMP)) return;
        // The exact runtime class name is compared, so subclasses of that container do not match
        // and are left unfiltered.
        if (!this.getClass().getName().equals(WormholeCompat.CONTAINER_CLASS)) return;

        WormholeCompat.filterTargets(this, (EntityPlayerMP) listener);
    }
}
