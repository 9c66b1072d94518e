package evtarel.mixin.entity;

import evtarel.disguise.MobDisguiseManager;
import evtarel.vanish.VanishManager;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityTrackerEntry;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps hidden disguise bodies, a player's own disguise mob and vanished
 * players out of the tracking of viewers that must not see them.
 */
@Mixin(EntityTrackerEntry.class)
public abstract class MixinEntityTrackerEntry {
    @Inject(method = "updatePlayerEntity", at = @At("HEAD"), cancellable = true)
    private void evtarel$hideFromTracking(EntityPlayerMP player, CallbackInfo ci) {
        EntityTrackerEntry entry = (EntityTrackerEntry) (Object) this;
        Entity tracked = entry.func_187260_b();
        // An entity is never hidden from itself.
        if (tracked == player) return;

        boolean hide = false;

        // The disguise rules are checked first. The vanish rule is checked only when neither
        // disguise rule applies.
        if (MobDisguiseManager.hasAny()
                && (MobDisguiseManager.isBodyHidden(tracked) || MobDisguiseManager.isMobOf(tracked, player))) {
            hide = true;
        } else if (tracked instanceof EntityPlayerMP) {
            // Viewers allowed to see vanished players keep tracking them.
            if (VanishManager.isVanished((EntityPlayerMP) tracked) && !VanishManager.canSeeVanished(player)) {
                hide = true;
            }
        }

        if (!hide) return;

        // Viewers already tracking the entity get it removed
        if (entry.field_73134_o.contains(player)) {
            // Without this removal, a viewer who saw the entity before it was hidden would keep a
            // stale copy.
            entry.func_73123_c(player);
        }
        // Cancelling skips the normal add, so a hidden entity is never started for this viewer.
        ci.cancel();
    }
}
