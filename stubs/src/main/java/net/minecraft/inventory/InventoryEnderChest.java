/* Stand-in for Minecraft 1.12.2's InventoryEnderChest (host class): 27 stacks. */
package net.minecraft.inventory;

import net.minecraft.nbt.NBTTagList;

public class InventoryEnderChest extends InventoryBasic {
    public InventoryEnderChest() {
        super("container.enderchest", 27);
    }

    /** loadInventoryFromNBT */
    public void func_70486_a(NBTTagList list) {
        readSlots(list);
    }

    /** saveInventoryToNBT */
    public NBTTagList func_70487_g() {
        return writeSlots(new NBTTagList());
    }
}
