/*
 * Cancels increases of a scoreboard score whose owner the disguise manager reports as locked. Both
 * injected handlers share one check, which first asks the vanish and disguise managers whether
 * anyone is vanished or disguised, and only then looks up the lock for the score's player name on
 * the running server.
 */
package evtarel.mixin.world;

import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import net.minecraft.scoreboard.Score;
import net.minecraftforge.fml.common.FMLCommonHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a vanished or disguised player exists, scores that the disguise manager reports as locked
 * are not increased or incremented.
 */
@Mixin(Score.class)
public abstract class MixinScore {

    @Unique
    private boolean evtarel$locked() {
        // When nobody is vanished or disguised, this returns false straight away, so ordinary
        // score updates skip the server and name lookup.
        if (!VanishManager.hasAnyVanished() && !DisguiseManager.hasAny()) {
            return false;
        }
        // The lock is decided per player name, so every score held under that name is treated the
        // same way.
        return DisguiseManager.isScoreLocked(FMLCommonHandler.instance().getMinecraftServerInstance(),
                ((Score) (Object) this).func_96653_e()); // getPlayerName
    }

    @Inject(method = "increaseScore", at = @At("HEAD"), cancellable = true)
    private void evtarel$blockIncrease(int amount, CallbackInfo ci) {
        // Cancelling at HEAD leaves the stored value unchanged; nothing is queued to apply later.
        if (evtarel$locked()) {
            ci.cancel();
        }
    }

    @Inject(method = "incrementScore", at = @At("HEAD"), cancellable = true)
    private void evtarel$blockIncrement(CallbackInfo ci) {
        // Same check as for increaseScore, applied to the no-argument increment path.
        if (evtarel$locked()) {
            ci.cancel();
        }
    }
}
