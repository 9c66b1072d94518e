/* Stand-in for Minecraft 1.12.2's NBTBase (host class). */
package net.minecraft.nbt;

public abstract class NBTBase {
    /** getId: the NBT type id (1 byte ... 10 compound ... 12 long array) */
    public abstract byte func_74732_a();

    /** copy */
    public abstract NBTBase func_74737_b();
}
