/* Stand-in for Forge's ItemStackHandler (host class): stacks with Forge's NBT form ({Size, Items:[{Slot,...}]}). */
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected ItemStack[] stacks;

    public ItemStackHandler() {
        this(1);
    }

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.field_190927_a);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        // No onContentsChanged call, unlike Forge's handler, and a bad slot throws
        // ArrayIndexOutOfBoundsException rather than Forge's RuntimeException.
        stacks[slot] = stack;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    public NBTTagCompound serializeNBT() {
        NBTTagList items = new NBTTagList();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].func_190926_b()) {
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74768_a("Slot", i);
                items.func_74742_a(stacks[i].func_77955_b(tag));
            }
        }
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74782_a("Items", items);
        nbt.func_74768_a("Size", stacks.length);
        return nbt;
    }

    public void deserializeNBT(NBTTagCompound nbt) {
        if (nbt.func_150297_b("Size", 3)) {
            stacks = new ItemStack[nbt.func_74762_e("Size")];
        }
        Arrays.fill(stacks, ItemStack.field_190927_a);
        // Forge also calls onLoad after reading; this stub does not.
        NBTTagList items = nbt.func_150295_c("Items", 10);
        for (int i = 0; i < items.func_74745_c(); i++) {
            NBTTagCompound tag = items.func_150305_b(i);
            int slot = tag.func_74762_e("Slot");
            if (slot >= 0 && slot < stacks.length) {
                stacks[slot] = new ItemStack(tag);
            }
        }
    }
}
