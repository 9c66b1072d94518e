package evtarel.mixin.container;

import evtarel.vanish.VanishManager;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryEnderChest;
import net.minecraft.tileentity.TileEntityEnderChest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Vanished players open and close ender chests without the chest
 * animating for others.
 */
@Mixin(InventoryEnderChest.class)
public abstract class MixinInventoryEnderChest {
    /** Each player has their own ender inventory, so this records whether their open reached the chest. */
    @Unique
    private boolean evtarel$openCounted;

    /**
     * Replaces the chest's open call. For a vanished player the chest is never told it was opened,
     * so others see no lid movement.
     */
    @Redirect(method = "openInventory",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/tileentity/TileEntityEnderChest;openChest()V"))
    private void evtarel$silentOpen(TileEntityEnderChest tile, EntityPlayer player) {
        // Vanish state is read at the moment of the call, keyed by the player's id.
        evtarel$openCounted = !VanishManager.isVanished(player.func_110124_au());
        if (evtarel$openCounted) {
            tile.func_145969_a();
        }
    }

    /**
     * Close reaches the chest only when the matching open did, so the chest's open count stays
     * balanced even if vanish is toggled while the chest is open.
     */
    @Redirect(method = "closeInventory",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/tileentity/TileEntityEnderChest;closeChest()V"))
    private void evtarel$silentClose(TileEntityEnderChest tile, EntityPlayer player) {
        if (evtarel$openCounted) {
            tile.func_145970_b();
        }
        evtarel$openCounted = false;
    }
}
