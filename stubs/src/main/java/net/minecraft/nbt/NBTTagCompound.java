/* Stand-in for Minecraft 1.12.2's NBTTagCompound (host class). */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    /**
     * Keeps keys in insertion order, so iteration and saved files follow the order of puts, where
     * Minecraft's NBTTagCompound uses a HashMap with no set order.
     */
    final Map<String, NBTBase> tagMap = new LinkedHashMap<>();

    /** getKeySet */
    public Set<String> func_150296_c() {
        return tagMap.keySet();
    }

    /** setTag */
    public void func_74782_a(String key, NBTBase value) {
        // A null value is accepted here, where Minecraft's NBTTagCompound rejects it with an
        // IllegalArgumentException.
        tagMap.put(key, value);
    }

    /** getTag */
    public NBTBase func_74781_a(String key) {
        return tagMap.get(key);
    }

    /** removeTag */
    public void func_82580_o(String key) {
        tagMap.remove(key);
    }

    /** hasKey with a type id (99 = any number) */
    public boolean func_150297_b(String key, int type) {
        NBTBase tag = tagMap.get(key);
        return tag != null && (tag.func_74732_a() == type || type == 99 && tag instanceof NBTPrimitive);
    }

    /** setString */
    public void func_74778_a(String key, String value) {
        tagMap.put(key, new NBTTagString(value));
    }

    /** getString */
    public String func_74779_i(String key) {
        NBTBase tag = tagMap.get(key);
        return tag instanceof NBTTagString ? ((NBTTagString) tag).func_150285_a_() : "";
    }

    /** setInteger */
    public void func_74768_a(String key, int value) {
        tagMap.put(key, new NBTPrimitive((byte) 3, value));
    }

    /** getInteger */
    public int func_74762_e(String key) {
        NBTBase tag = tagMap.get(key);
        return tag instanceof NBTPrimitive ? ((NBTPrimitive) tag).value().intValue() : 0;
    }

    /** setByte */
    public void func_74774_a(String key, byte value) {
        tagMap.put(key, new NBTPrimitive((byte) 1, value));
    }

    /** getByte */
    public byte func_74771_c(String key) {
        NBTBase tag = tagMap.get(key);
        return tag instanceof NBTPrimitive ? ((NBTPrimitive) tag).value().byteValue() : 0;
    }

    /** setDouble */
    public void func_74780_a(String key, double value) {
        tagMap.put(key, new NBTPrimitive((byte) 6, value));
    }

    /** getDouble */
    public double func_74769_h(String key) {
        NBTBase tag = tagMap.get(key);
        return tag instanceof NBTPrimitive ? ((NBTPrimitive) tag).value().doubleValue() : 0;
    }

    /** getCompoundTag */
    public NBTTagCompound func_74775_l(String key) {
        NBTBase tag = tagMap.get(key);
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    /** getTagList with the element type id */
    public NBTTagList func_150295_c(String key, int type) {
        NBTBase tag = tagMap.get(key);
        if (tag instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) tag;
            if (list.func_74745_c() == 0 || list.func_150303_d() == type) {
                return list;
            }
        }
        return new NBTTagList();
    }

    @Override
    public byte func_74732_a() {
        return 10;
    }

    @Override
    public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : tagMap.entrySet()) {
            copy.tagMap.put(e.getKey(), e.getValue().func_74737_b());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && ((NBTTagCompound) o).tagMap.equals(tagMap);
    }

    @Override
    public int hashCode() {
        return tagMap.hashCode();
    }
}
