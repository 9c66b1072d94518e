/* Stand-in for Minecraft 1.12.2's IInteractionObject (host interface). */
package net.minecraft.world;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;

public interface IInteractionObject {
    /** createContainer */
    Container func_174876_a(InventoryPlayer playerInventory, EntityPlayer player);

    /** getGuiID */
    String func_174875_k();
}
