/* Stand-in for Minecraft 1.12.2's ItemStack (host class): an item, a count, a damage value and a tag. */
package net.minecraft.item;

import java.util.Objects;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.common.capabilities.Capability;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack(Item.AIR, 0, 0);

    private final Item item;
    private int count;
    private final int damage;
    private NBTTagCompound tag;

    public ItemStack(Item item, int count, int damage) {
        this.item = item;
        this.count = count;
        this.damage = damage;
    }

    public ItemStack(Item item, int count) {
        this(item, count, 0);
    }

    public ItemStack(Block block, int count, int damage) {
        this(block.asItem(), count, damage);
    }

    /** Reads a stack written by writeToNBT. */
    public ItemStack(NBTTagCompound nbt) {
        Item found = Item.byName(nbt.func_74779_i("id"));
        this.item = found == null ? Item.AIR : found;
        this.count = nbt.func_74771_c("Count");
        // The damage is read as any stored number, matching writeToNBT here, which stores an int,
        // where Minecraft's ItemStack stores a short and clamps the value it reads at zero.
        this.damage = nbt.func_74762_e("Damage");
        this.tag = nbt.func_150297_b("tag", 10) ? nbt.func_74775_l("tag") : null;
    }

    /** writeToNBT */
    public NBTTagCompound func_77955_b(NBTTagCompound nbt) {
        nbt.func_74778_a("id", item.getRegistryName());
        nbt.func_74774_a("Count", (byte) count);
        nbt.func_74768_a("Damage", damage);
        if (tag != null) {
            nbt.func_74782_a("tag", tag.func_74737_b());
        }
        return nbt;
    }

    /** isEmpty */
    public boolean func_190926_b() {
        return this == field_190927_a || item == Item.AIR || count <= 0;
    }

    /** getItem */
    public Item func_77973_b() {
        return func_190926_b() ? Item.AIR : item;
    }

    /** getCount */
    public int func_190916_E() {
        return func_190926_b() ? 0 : count;
    }

    /** grow */
    public void func_190917_f(int amount) {
        count += amount;
    }

    /** shrink */
    public void func_190918_g(int amount) {
        count -= amount;
    }

    /** copy */
    public ItemStack func_77946_l() {
        if (func_190926_b()) {
            return field_190927_a;
        }
        ItemStack copy = new ItemStack(item, count, damage);
        copy.tag = tag == null ? null : tag.func_74737_b();
        return copy;
    }

    /** splitStack */
    public ItemStack func_77979_a(int amount) {
        int taken = Math.min(amount, count);
        ItemStack split = func_77946_l();
        split.count = taken;
        count -= taken;
        return split;
    }

    /** getMaxStackSize */
    public int func_77976_d() {
        return item.getItemStackLimit();
    }

    /** isStackable */
    public boolean func_77985_e() {
        return func_77976_d() > 1;
    }

    /** setStackDisplayName */
    public ItemStack func_151001_c(String name) {
        if (tag == null) {
            tag = new NBTTagCompound();
        }
        NBTTagCompound display = tag.func_74775_l("display");
        display.func_74778_a("Name", name);
        tag.func_74782_a("display", display);
        return this;
    }

    /** areItemStacksEqual */
    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a.func_190926_b() || b.func_190926_b()) {
            return a.func_190926_b() && b.func_190926_b();
        }
        return a.count == b.count && func_179545_c(a, b) && func_77970_a(a, b);
    }

    /** areItemsEqual */
    public static boolean func_179545_c(ItemStack a, ItemStack b) {
        return a.func_77973_b() == b.func_77973_b() && a.damage == b.damage;
    }

    /** areItemStackTagsEqual */
    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        return Objects.equals(a.tag, b.tag);
    }

    /** Forge: whether the stack has the capability (none on a plain stand-in item) */
    public boolean hasCapability(Capability<?> capability, EnumFacing facing) {
        // Always false here, and getCapability always gives null, where Forge's ItemStack answers
        // from the capabilities its item attaches.
        return false;
    }

    /** Forge: the stack's capabilities (none on a plain stand-in item) */
    public <T> T getCapability(Capability<T> capability, EnumFacing facing) {
        return null;
    }

    @Override
    public String toString() {
        // Prints "empty", or the count, "x " and the registry name, where Minecraft's version
        // prints the count, "x", the unlocalized name, "@" and the damage.
        return func_190926_b() ? "empty" : func_190916_E() + "x " + item.getRegistryName();
    }
}
