/* Stand-in for Minecraft 1.12.2's InventoryBasic (host class): a fixed number of stacks. */
package net.minecraft.inventory;

import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;

public class InventoryBasic implements IInventory {
    private final String title;
    protected final ItemStack[] stacks;

    public InventoryBasic(String title, int size) {
        this.title = title;
        this.stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.field_190927_a);
    }

    @Override
    public int func_70302_i_() {
        return stacks.length;
    }

    @Override
    public boolean func_191420_l() {
        return Arrays.stream(stacks).allMatch(ItemStack::func_190926_b);
    }

    @Override
    public ItemStack func_70301_a(int index) {
        return index >= 0 && index < stacks.length ? stacks[index] : ItemStack.field_190927_a;
    }

    @Override
    public ItemStack func_70298_a(int index, int count) {
        // An index out of range throws here, where Minecraft's InventoryBasic returns the empty
        // stack.
        ItemStack taken = stacks[index].func_77979_a(count);
        func_70296_d();
        return taken;
    }

    @Override
    public ItemStack func_70304_b(int index) {
        ItemStack old = stacks[index];
        stacks[index] = ItemStack.field_190927_a;
        return old;
    }

    @Override
    public void func_70299_a(int index, ItemStack stack) {
        // The stack is stored as given, where Minecraft's version first cuts its count down to the
        // stack limit.
        stacks[index] = stack;
        func_70296_d();
    }

    @Override
    public int func_70297_j_() {
        return 64;
    }

    /**
     * Empty here, where Minecraft's version notifies its change listeners.
     */
    @Override
    public void func_70296_d() {
    }

    @Override
    public boolean func_70300_a(EntityPlayer player) {
        return true;
    }

    @Override
    public void func_174889_b(EntityPlayer player) {
    }

    @Override
    public void func_174886_c(EntityPlayer player) {
    }

    @Override
    public boolean func_94041_b(int index, ItemStack stack) {
        return true;
    }

    @Override
    public int func_174887_a_(int id) {
        return 0;
    }

    @Override
    public void func_174885_b(int id, int value) {
    }

    @Override
    public int func_174890_g() {
        return 0;
    }

    @Override
    public void func_174888_l() {
        Arrays.fill(stacks, ItemStack.field_190927_a);
    }

    @Override
    public String func_70005_c_() {
        return title;
    }

    /**
     * Always false, and the display name is always plain text, where Minecraft's version takes a
     * custom-name flag and otherwise translates the title.
     */
    @Override
    public boolean func_145818_k_() {
        return false;
    }

    @Override
    public ITextComponent func_145748_c_() {
        return new TextComponentString(title);
    }

    /** The stacks as a list of compounds with their "Slot" byte. */
    protected NBTTagList writeSlots(NBTTagList list) {
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].func_190926_b()) {
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74774_a("Slot", (byte) i);
                list.func_74742_a(stacks[i].func_77955_b(tag));
            }
        }
        return list;
    }

    protected void readSlots(NBTTagList list) {
        func_174888_l();
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            int slot = tag.func_74771_c("Slot") & 255;
            if (slot < stacks.length) {
                stacks[slot] = new ItemStack(tag);
            }
        }
    }
}
