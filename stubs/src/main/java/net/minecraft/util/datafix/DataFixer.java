/* Stand-in for Minecraft 1.12.2's DataFixer (host class): data of this version needs no fixing. */
package net.minecraft.util.datafix;

import net.minecraft.nbt.NBTTagCompound;

public class DataFixer {
    /** process */
    public NBTTagCompound func_188257_a(FixTypes type, NBTTagCompound data) {
        return data;
    }
}
