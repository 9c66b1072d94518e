/* Stand-in for Minecraft 1.12.2's JsonToNBT (host class): the {...} NBT text, parsed by the served
 * adventure-nbt library. */
package net.minecraft.nbt;

import java.io.IOException;

import net.kyori.adventure.nbt.TagStringIO;

public class JsonToNBT {
    /** getTagFromJson */
    public static NBTTagCompound func_180713_a(String json) throws NBTException {
        try {
            return (NBTTagCompound) CompressedStreamTools.fromTag(TagStringIO.get().asCompound(json));
        } catch (IOException | RuntimeException e) {
            throw new NBTException(e.getMessage());
        }
    }
}
