package evtarel.mixin.container;

import evtarel.vanish.VanishManager;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.internal.FMLNetworkHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forge classes keep their readable names, so no remapping is applied.
 */
@Mixin(value = FMLNetworkHandler.class, remap = false)
public abstract class MixinFMLNetworkHandler {
    /** Mod GUIs opened through FML are bracketed in a silent scope. */
    @Inject(method = "openGui(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/Object;ILnet/minecraft/world/World;III)V",
            at = @At("HEAD"))
    private static void evtarel$beginSilentModGui(EntityPlayer player, Object mod, int modGuiId, World world,
                                                   int x, int y, int z, CallbackInfo ci) {
        // SCOPE_FML_OPEN is used only for FML mod GUIs. The exit below must pass the same kind so
        // enter and exit stay paired.
        VanishManager.enterSilentScope(VanishManager.SCOPE_FML_OPEN, player);
    }

    @Inject(method = "openGui(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/Object;ILnet/minecraft/world/World;III)V",
            at = @At("RETURN"))
    private static void evtarel$endSilentModGui(EntityPlayer player, Object mod, int modGuiId, World world,
                                                 int x, int y, int z, CallbackInfo ci) {
        // Closes SCOPE_FML_OPEN only. Scopes of other kinds that are still open are left as they
        // are.
        VanishManager.exitSilentScope(VanishManager.SCOPE_FML_OPEN);
    }
}
