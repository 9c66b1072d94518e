/* Stand-in for Minecraft 1.12.2's CompressedStreamTools (host class): gzip NBT files, read and written by
 * the served adventure-nbt library. */
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.ByteBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.IntArrayBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.ShortBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public class CompressedStreamTools {
    /** readCompressed */
    public static NBTTagCompound func_74796_a(InputStream in) throws IOException {
        return (NBTTagCompound) fromTag(BinaryTagIO.reader().read(in, BinaryTagIO.Compression.GZIP));
    }

    /** writeCompressed */
    public static void func_74799_a(NBTTagCompound compound, OutputStream out) throws IOException {
        BinaryTagIO.writer().write((CompoundBinaryTag) toTag(compound), out, BinaryTagIO.Compression.GZIP);
    }

    static NBTBase fromTag(BinaryTag tag) {
        if (tag instanceof CompoundBinaryTag) {
            NBTTagCompound compound = new NBTTagCompound();
            for (Map.Entry<String, ? extends BinaryTag> e : (CompoundBinaryTag) tag) {
                compound.func_74782_a(e.getKey(), fromTag(e.getValue()));
            }
            return compound;
        }
        if (tag instanceof ListBinaryTag) {
            NBTTagList list = new NBTTagList();
            for (BinaryTag element : (ListBinaryTag) tag) {
                list.func_74742_a(fromTag(element));
            }
            return list;
        }
        if (tag instanceof StringBinaryTag) {
            return new NBTTagString(((StringBinaryTag) tag).value());
        }
        if (tag instanceof ByteArrayBinaryTag) {
            return new NBTTagByteArray(((ByteArrayBinaryTag) tag).value());
        }
        if (tag instanceof IntArrayBinaryTag) {
            // Int and long arrays come back as NBTTagByteArray objects with id 11 or 12, not as
            // Minecraft's NBTTagIntArray and NBTTagLongArray classes, and their func_150292_c
            // gives an empty array.
            return new NBTTagByteArray((byte) 11, ((IntArrayBinaryTag) tag).value());
        }
        if (tag instanceof LongArrayBinaryTag) {
            return new NBTTagByteArray((byte) 12, ((LongArrayBinaryTag) tag).value());
        }
        NumberBinaryTag number = (NumberBinaryTag) tag;
        byte id = tag.type().id();
        Number value = id == 1 ? (Number) number.byteValue() : id == 2 ? (Number) number.shortValue()
                : id == 3 ? (Number) number.intValue() : id == 4 ? (Number) number.longValue()
                : id == 5 ? (Number) number.floatValue() : (Number) number.doubleValue();
        // Each number becomes one NBTPrimitive that keeps its type id, where Minecraft has a
        // separate class per numeric type, such as NBTTagInt, so instanceof checks on those
        // classes do not apply.
        return new NBTPrimitive(id, value);
    }

    static BinaryTag toTag(NBTBase tag) {
        if (tag instanceof NBTTagCompound) {
            CompoundBinaryTag.Builder builder = CompoundBinaryTag.builder();
            for (Map.Entry<String, NBTBase> e : ((NBTTagCompound) tag).tagMap.entrySet()) {
                builder.put(e.getKey(), toTag(e.getValue()));
            }
            return builder.build();
        }
        if (tag instanceof NBTTagList) {
            ListBinaryTag.Builder<BinaryTag> builder = ListBinaryTag.builder();
            for (NBTBase element : ((NBTTagList) tag).tags) {
                builder.add(toTag(element));
            }
            return builder.build();
        }
        if (tag instanceof NBTTagString) {
            return StringBinaryTag.of(((NBTTagString) tag).func_150285_a_());
        }
        if (tag instanceof NBTTagByteArray) {
            Object array = ((NBTTagByteArray) tag).array();
            return array instanceof byte[] ? ByteArrayBinaryTag.of((byte[]) array)
                    : array instanceof int[] ? IntArrayBinaryTag.of((int[]) array) : LongArrayBinaryTag.of((long[]) array);
        }
        Number value = ((NBTPrimitive) tag).value();
        switch (tag.func_74732_a()) {
            case 1: return ByteBinaryTag.of(value.byteValue());
            case 2: return ShortBinaryTag.of(value.shortValue());
            case 3: return IntBinaryTag.of(value.intValue());
            case 4: return LongBinaryTag.of(value.longValue());
            case 5: return FloatBinaryTag.of(value.floatValue());
            default: return DoubleBinaryTag.of(value.doubleValue());
        }
    }
}
