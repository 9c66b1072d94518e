/* Stand-in for Forge's IItemHandlerModifiable (host interface). */
package net.minecraftforge.items;

import net.minecraft.item.ItemStack;

/**
 * Lacks insertItem, extractItem and getSlotLimit.
 */
public interface IItemHandlerModifiable {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);

    boolean isItemValid(int slot, ItemStack stack);
}
