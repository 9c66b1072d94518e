/* Stand-in for Wearable Backpacks' BackpackDataItems (another mod): a backpack's size (width and height) and
 * its items, saved as {size: [width, height] (bytes), items: {...}}. */
package net.mcft.copy.backpacks.misc;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagByteArray;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.items.ItemStackHandler;

public class BackpackDataItems {
    private final byte[] size;
    private final ItemStackHandler items;

    public BackpackDataItems(int width, int height) {
        this.size = new byte[] {(byte) width, (byte) height};
        this.items = new ItemStackHandler(width * height);
    }

    public ItemStackHandler getItems(World world, EntityPlayer player) {
        return items;
    }

    public NBTTagCompound serializeNBT() {
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74782_a("size", new NBTTagByteArray(size));
        nbt.func_74782_a("items", items.serializeNBT());
        return nbt;
    }

    public static BackpackDataItems read(NBTTagCompound nbt) {
        byte[] size = ((NBTTagByteArray) nbt.func_74781_a("size")).func_150292_c();
        BackpackDataItems data = new BackpackDataItems(size[0], size[1]);
        data.items.deserializeNBT(nbt.func_74775_l("items"));
        return data;
    }
}
