/* Stand-in for Minecraft 1.12.2's NBTTagByteArray (host class); int and long arrays are kept the same way. */
package net.minecraft.nbt;

import java.util.Arrays;

public class NBTTagByteArray extends NBTBase {
    private final byte id;
    private final Object data;

    public NBTTagByteArray(byte[] data) {
        this((byte) 7, data);
    }

    NBTTagByteArray(byte id, Object data) {
        this.id = id;
        this.data = data;
    }

    Object array() {
        return data;
    }

    /** getByteArray */
    public byte[] func_150292_c() {
        return data instanceof byte[] ? (byte[]) data : new byte[0];
    }

    @Override
    public byte func_74732_a() {
        return id;
    }

    /**
     * Returns itself, so the copy shares its array, where Minecraft's copy duplicates the data.
     */
    @Override
    public NBTTagByteArray func_74737_b() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagByteArray && Arrays.deepEquals(new Object[] {data}, new Object[] {((NBTTagByteArray) o).data});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {data});
    }
}
