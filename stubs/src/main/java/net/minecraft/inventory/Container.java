/* Stand-in for Minecraft 1.12.2's Container (host class): the slots of an open window. */
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public abstract class Container {
    public List<Slot> field_75151_b = new ArrayList<>();
    public int field_75152_c;
    private final List<IContainerListener> listeners = new ArrayList<>();

    /** addSlotToContainer */
    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        return slot;
    }

    /** addListener */
    public void func_75132_a(IContainerListener listener) {
        listeners.add(listener);
    }

    /** onContainerClosed */
    public void func_75134_a(EntityPlayer player) {
    }

    /** canInteractWith */
    public abstract boolean func_75145_c(EntityPlayer player);

    /** transferStackInSlot (shift-click) */
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        return ItemStack.field_190927_a;
    }

    /** detectAndSendChanges (the stand-in client needs no updates) */
    public void func_75142_b() {
    }

    /** The window's non-empty slots as the stand-in prints them. */
    public String describe() {
        StringBuilder out = new StringBuilder(field_75151_b.size() + " slots");
        for (Slot slot : field_75151_b) {
            if (slot.func_75216_d()) {
                out.append(" | ").append(slot.field_75222_d).append(": ").append(slot.func_75211_c());
            }
        }
        return out.toString();
    }
}
