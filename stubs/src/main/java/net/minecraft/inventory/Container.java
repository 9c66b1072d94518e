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

    /** onContainerClosed: the stack on the cursor goes back to the player (the stand-in has no dropped items) */
    public void func_75134_a(EntityPlayer player) {
        if (!player.field_71071_by.func_70445_o().func_190926_b()) {
            player.field_71071_by.add(player.field_71071_by.func_70445_o());
            player.field_71071_by.func_70437_b(ItemStack.field_190927_a);
        }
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

    /** slotClick with the left button: picks up a stack the player may take, or puts down (or swaps) the
     *  stack on the cursor where the slot accepts it. */
    public void click(int index, EntityPlayer player) {
        Slot slot = field_75151_b.get(index);
        ItemStack cursor = player.field_71071_by.func_70445_o();
        ItemStack inSlot = slot.func_75211_c();
        if (!inSlot.func_190926_b() && !slot.func_82869_a(player)) {
            return;
        }
        if (cursor.func_190926_b()) {
            player.field_71071_by.func_70437_b(inSlot);
            slot.func_75215_d(ItemStack.field_190927_a);
        } else if (slot.func_75214_a(cursor)
                && (inSlot.func_190926_b() || cursor.func_190916_E() <= slot.func_178170_b(cursor))) {
            ItemStack put = cursor.func_77979_a(Math.min(cursor.func_190916_E(), slot.func_178170_b(cursor)));
            player.field_71071_by.func_70437_b(inSlot.func_190926_b() ? cursor : inSlot);
            slot.func_75215_d(put);
        }
    }

    /** The window's non-empty slots, the slots the viewer cannot take from, and the cursor, as printed. */
    public String describe(EntityPlayer viewer) {
        StringBuilder out = new StringBuilder(field_75151_b.size() + " slots");
        StringBuilder locked = new StringBuilder();
        for (int i = 0; i < field_75151_b.size(); i++) {
            Slot slot = field_75151_b.get(i);
            if (!slot.func_82869_a(viewer)) {
                boolean runs = i > 0 && !field_75151_b.get(i - 1).func_82869_a(viewer);
                boolean next = i + 1 < field_75151_b.size() && !field_75151_b.get(i + 1).func_82869_a(viewer);
                locked.append(runs ? (next ? "" : "-" + i) : (locked.length() > 0 ? ", " : "") + i);
            } else if (slot.func_75216_d()) {
                out.append(" | ").append(i).append(": ").append(slot.func_75211_c());
            }
        }
        if (locked.length() > 0) {
            out.append(" | locked ").append(locked);
        }
        ItemStack cursor = viewer.field_71071_by.func_70445_o();
        return out + (cursor.func_190926_b() ? "" : " | cursor: " + cursor);
    }
}
