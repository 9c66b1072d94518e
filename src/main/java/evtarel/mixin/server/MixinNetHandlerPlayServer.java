/*
 * Wraps eight packet-handler methods so each runs with its connection's player pushed as the
 * current sound actor: every HEAD hook calls evtarel$begin and every RETURN hook calls
 * evtarel$end. Both helpers act only when the handler has a player and the thread check passes, so
 * calls that fail it leave VanishManager untouched. The actor stack lives in VanishManager and is
 * shared with the interaction-manager hooks, which push and pop inside these handlers. A handler
 * that throws skips its pop, and the reset in evtarel$begin absorbs that.
 */
package evtarel.mixin.server;

import evtarel.vanish.VanishManager;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.play.client.CPacketClickWindow;
import net.minecraft.network.play.client.CPacketCloseWindow;
import net.minecraft.network.play.client.CPacketEntityAction;
import net.minecraft.network.play.client.CPacketPlayer;
import net.minecraft.network.play.client.CPacketPlayerDigging;
import net.minecraft.network.play.client.CPacketPlayerTryUseItem;
import net.minecraft.network.play.client.CPacketPlayerTryUseItemOnBlock;
import net.minecraft.network.play.client.CPacketUseEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sound-source tracking. Brackets the handling of player packets on the server thread with
 * the acting player as the sound actor, so sounds triggered while handling them can be
 * attributed to that player. Interaction paths that run inside {@code PlayerInteractionManager}
 * are also bracketed there.
 */
@Mixin(NetHandlerPlayServer.class)
public abstract class MixinNetHandlerPlayServer
{
    /**
     * Pushes the acting player as sound actor only on the server thread. Packet handlers run
     * outermost there, so a scope still open at this point was left by a handler that threw before
     * its RETURN pop, and is cleared first.
     */
    @Unique
    private void evtarel$begin()
    {
        EntityPlayerMP player = ((NetHandlerPlayServer) (Object) this).field_147369_b;
        // HEAD hooks also run when a handler is entered off the server thread; this check keeps
        // those entries from touching the shared actor state.
        if (player != null && player.field_71133_b.func_152345_ab())
        {
            // The reset comes before the push; in the other order it would discard the actor that
            // was just pushed.
            VanishManager.resetTransientState();
            VanishManager.pushSoundActor(player);
        }
    }

    /**
     * Pops the actor pushed by evtarel$begin; its guard must stay identical to the one there, or a
     * handler could pop without having pushed, or push without popping.
     */
    @Unique
    private void evtarel$end()
    {
        EntityPlayerMP player = ((NetHandlerPlayServer) (Object) this).field_147369_b;
        if (player != null && player.field_71133_b.func_152345_ab())
        {
            VanishManager.popSoundActor();
        }
    }

    /**
     * A RETURN injection fires at every normal return of the target, early returns included, so
     * each exit pops once; an exception skips it.
     */
    @Inject(method = "processTryUseItemOnBlock", at = @At("HEAD"))
    private void evtarel$beginProcessTryUseItemOnBlock(CPacketPlayerTryUseItemOnBlock packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processTryUseItemOnBlock", at = @At("RETURN"))
    private void evtarel$endProcessTryUseItemOnBlock(CPacketPlayerTryUseItemOnBlock packet, CallbackInfo ci){ evtarel$end(); }

    @Inject(method = "processTryUseItem", at = @At("HEAD"))
    private void evtarel$beginProcessTryUseItem(CPacketPlayerTryUseItem packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processTryUseItem", at = @At("RETURN"))
    private void evtarel$endProcessTryUseItem(CPacketPlayerTryUseItem packet, CallbackInfo ci){ evtarel$end(); }

    @Inject(method = "processPlayerDigging", at = @At("HEAD"))
    private void evtarel$beginProcessPlayerDigging(CPacketPlayerDigging packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processPlayerDigging", at = @At("RETURN"))
    private void evtarel$endProcessPlayerDigging(CPacketPlayerDigging packet, CallbackInfo ci){ evtarel$end(); }

    @Inject(method = "processUseEntity", at = @At("HEAD"))
    private void evtarel$beginProcessUseEntity(CPacketUseEntity packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processUseEntity", at = @At("RETURN"))
    private void evtarel$endProcessUseEntity(CPacketUseEntity packet, CallbackInfo ci){ evtarel$end(); }

    /**
     * Window clicks and closes are bracketed too, so sounds from container interaction get the
     * clicking player as actor.
     */
    @Inject(method = "processClickWindow", at = @At("HEAD"))
    private void evtarel$beginProcessClickWindow(CPacketClickWindow packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processClickWindow", at = @At("RETURN"))
    private void evtarel$endProcessClickWindow(CPacketClickWindow packet, CallbackInfo ci){ evtarel$end(); }

    @Inject(method = "processCloseWindow", at = @At("HEAD"))
    private void evtarel$beginProcessCloseWindow(CPacketCloseWindow packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processCloseWindow", at = @At("RETURN"))
    private void evtarel$endProcessCloseWindow(CPacketCloseWindow packet, CallbackInfo ci){ evtarel$end(); }

    @Inject(method = "processEntityAction", at = @At("HEAD"))
    private void evtarel$beginProcessEntityAction(CPacketEntityAction packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processEntityAction", at = @At("RETURN"))
    private void evtarel$endProcessEntityAction(CPacketEntityAction packet, CallbackInfo ci){ evtarel$end(); }

    /**
     * Movement packets go through the same bracket, so sounds raised while a move is applied are
     * attributed to the moving player as well.
     */
    @Inject(method = "processPlayer", at = @At("HEAD"))
    private void evtarel$beginProcessPlayer(CPacketPlayer packet, CallbackInfo ci){ evtarel$begin(); }
    @Inject(method = "processPlayer", at = @At("RETURN"))
    private void evtarel$endProcessPlayer(CPacketPlayer packet, CallbackInfo ci){ evtarel$end(); }
}
