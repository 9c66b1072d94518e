/* Stand-in for Minecraft 1.12.2's IPlayerFileData (host interface). */
package net.minecraft.world.storage;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public interface IPlayerFileData {
    /** writePlayerData */
    void func_75753_a(EntityPlayer player);

    /** readPlayerData */
    NBTTagCompound func_75752_b(EntityPlayer player);
}
