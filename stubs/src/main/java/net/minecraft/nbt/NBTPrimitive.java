/* Stand-in for Minecraft 1.12.2's numeric NBT tags (NBTTagByte, NBTTagShort, NBTTagInt, NBTTagLong,
 * NBTTagFloat, NBTTagDouble; host classes): one number with its type id. */
package net.minecraft.nbt;

public class NBTPrimitive extends NBTBase {
    private final byte id;
    private final Number value;

    public NBTPrimitive(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public Number value() {
        return value;
    }

    @Override
    public byte func_74732_a() {
        return id;
    }

    @Override
    public NBTPrimitive func_74737_b() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTPrimitive && ((NBTPrimitive) o).id == id && ((NBTPrimitive) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
