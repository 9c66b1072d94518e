/* Stand-in for Minecraft 1.12.2's NBTTagString (host class). */
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    private final String data;

    /**
     * Null is accepted here, where Minecraft's NBTTagString throws on it.
     */
    public NBTTagString(String data) {
        this.data = data;
    }

    /** getString */
    public String func_150285_a_() {
        return data;
    }

    @Override
    public byte func_74732_a() {
        return 8;
    }

    @Override
    public NBTTagString func_74737_b() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagString && ((NBTTagString) o).data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
