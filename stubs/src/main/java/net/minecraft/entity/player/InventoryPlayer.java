/* Stand-in for Minecraft 1.12.2's InventoryPlayer (host class): 36 main slots (0-8 the hotbar), armour at 36-39
 * (feet to head) and the offhand at 40. Saved slots: main as is, armour from 100, offhand at 150. */
package net.minecraft.entity.player;

import net.minecraft.inventory.InventoryBasic;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class InventoryPlayer extends InventoryBasic {
    public final EntityPlayer field_70458_d;
    public int field_70461_c;
    private ItemStack cursor = ItemStack.field_190927_a;

    public InventoryPlayer(EntityPlayer player) {
        super("container.inventory", 41);
        this.field_70458_d = player;
    }

    /** writeToNBT */
    public NBTTagList func_70442_a(NBTTagList list) {
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].func_190926_b()) {
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74774_a("Slot", (byte) (i < 36 ? i : i < 40 ? i - 36 + 100 : 150));
                list.func_74742_a(stacks[i].func_77955_b(tag));
            }
        }
        return list;
    }

    /** readFromNBT */
    public void func_70443_b(NBTTagList list) {
        func_174888_l();
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            int slot = tag.func_74771_c("Slot") & 255;
            int index = slot < 36 ? slot : slot >= 100 && slot < 104 ? slot - 100 + 36 : slot == 150 ? 40 : -1;
            if (index >= 0) {
                stacks[index] = new ItemStack(tag);
            }
        }
    }

    /** getItemStack: the stack on the cursor of an open window */
    public ItemStack func_70445_o() {
        return cursor;
    }

    /** setItemStack */
    public void func_70437_b(ItemStack stack) {
        cursor = stack;
    }

    /** The stand-in host's part: the stack goes to the first empty main slot (0-35); false when full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < 36; i++) {
            if (stacks[i].func_190926_b()) {
                func_70299_a(i, stack);
                return true;
            }
        }
        return false;
    }

    /** getCurrentItem */
    public ItemStack func_70448_g() {
        return stacks[field_70461_c];
    }
}
