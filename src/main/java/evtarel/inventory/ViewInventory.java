/*
 * Adapts a subclass's get, set and isLocked callbacks to the inventory interface over a fixed 54
 * slots, and opens itself as a ViewContainer. Reading a locked slot yields a fresh gray pane.
 * Writing, removing or splitting a locked or out-of-range slot changes nothing and returns the
 * empty stack or nothing. Every path that calls set then calls markTargetDirty, so the subclass
 * persists after each change. Subclasses can narrow placement with isValid and per-slot sizes with
 * limit.
 */
package evtarel.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.EnumDyeColor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.IInteractionObject;

/**
 * Inventory that is backed by some other state rather than storing items
 * itself. Slots marked locked show a gray glass pane and can never be taken
 * or put.
 */
public abstract class ViewInventory implements IInventory, IInteractionObject
{
    /**
     * Six rows of nine; ViewContainer also uses it as the boundary between view and viewer slots.
     */
    public static final int SIZE = 54;

    private final String title;

    protected ViewInventory(String title)
    {
        this.title = title;
    }

    /** True for the gray pane placeholder slots; they can never be modified. */
    protected abstract boolean isLocked(int index);

    /**
     * Must return a non-null stack for indices 0 to 53, because callers here call func_190926_b on
     * the result without a null check.
     */
    protected abstract ItemStack get(int index);

    /**
     * Receives ItemStack.field_190927_a rather than null for a cleared slot, since every caller
     * here maps null or emptied stacks to it.
     */
    protected abstract void set(int index, ItemStack stack);

    /** Whether the given stack may be placed at this slot. */
    protected boolean isValid(int slot, ItemStack stack)
    {
        return true;
    }

    /** Maximum stack size for this slot. */
    protected int limit(int slot)
    {
        return 64;
    }

    /** Persist the change to whatever this view is backed by. */
    protected abstract void markTargetDirty();

    /**
     * Built anew on each call, so changing one returned pane never affects another.
     */
    private static ItemStack filler()
    {
        final ItemStack pane = new ItemStack(Blocks.field_150397_co, 1, EnumDyeColor.GRAY.func_176765_a());
        pane.func_151001_c(" ");
        return pane;
    }

    @Override
    public int func_70302_i_()
    {
        return SIZE;
    }

    @Override
    public boolean func_191420_l()
    {
        // Locked slots are not counted, so a view made only of panes reports empty.
        for (int i = 0; i < SIZE; i++)
            if (!isLocked(i) && !get(i).func_190926_b()) return false;
        return true;
    }

    @Override
    public ItemStack func_70301_a(int index)
    {
        if (index < 0 || index >= SIZE) return ItemStack.field_190927_a;
        // Locked indices never reach get.
        return isLocked(index) ? filler() : get(index);
    }

    @Override
    public ItemStack func_70298_a(int index, int count)
    {
        // A count of zero or less takes nothing.
        if (index < 0 || index >= SIZE || isLocked(index) || count <= 0) return ItemStack.field_190927_a;

        final ItemStack current = get(index);
        if (current.func_190926_b()) return ItemStack.field_190927_a;

        // Splits a copy, so the stack from get is not changed here. For example, 10 items with
        // count 4 return 4 and set 6 back.
        final ItemStack rest = current.func_77946_l();
        final ItemStack taken = rest.func_77979_a(count);
        set(index, rest.func_190926_b() ? ItemStack.field_190927_a : rest);
        markTargetDirty();
        return taken;
    }

    @Override
    public ItemStack func_70304_b(int index)
    {
        if (index < 0 || index >= SIZE || isLocked(index)) return ItemStack.field_190927_a;

        // Returns whatever get held, possibly empty, and clears the slot; markTargetDirty runs
        // even if the slot was already empty.
        final ItemStack current = get(index);
        set(index, ItemStack.field_190927_a);
        markTargetDirty();
        return current;
    }

    @Override
    public void func_70299_a(int index, ItemStack stack)
    {
        if (index < 0 || index >= SIZE || isLocked(index)) return;
        set(index, stack == null ? ItemStack.field_190927_a : stack);
        markTargetDirty();
    }

    @Override
    public int func_70297_j_()
    {
        // Inventory-wide cap; per-slot caps come from limit through getSlotLimit, which ViewSlot
        // uses.
        return 64;
    }

    public int getSlotLimit(int index)
    {
        return limit(index);
    }

    public boolean isSlotLocked(int index)
    {
        return isLocked(index);
    }

    @Override
    public void func_70296_d()
    {
        // Forwarded so that subclasses have a single persistence hook.
        markTargetDirty();
    }

    @Override
    public abstract boolean func_70300_a(EntityPlayer playerIn);

    /**
     * Empty here, though ViewContainer calls this one and func_174886_c with the viewer.
     */
    @Override
    public void func_174889_b(EntityPlayer player)
    {
    }

    @Override
    public void func_174886_c(EntityPlayer player)
    {
    }

    @Override
    public boolean func_94041_b(int index, ItemStack stack)
    {
        // The single placement check ViewSlot uses: bounds, lock state and subclass validity must
        // all pass.
        return index >= 0 && index < SIZE && !isLocked(index) && isValid(index, stack);
    }

    /**
     * There are no fields: reads return 0, writes are ignored, and func_174890_g reports 0.
     */
    @Override
    public int func_174887_a_(int id)
    {
        return 0;
    }

    @Override
    public void func_174885_b(int id, int value)
    {
    }

    @Override
    public int func_174890_g()
    {
        return 0;
    }

    @Override
    public void func_174888_l()
    {
    }

    @Override
    public String func_70005_c_()
    {
        return this.title;
    }

    @Override
    public boolean func_145818_k_()
    {
        // Returns true unconditionally, and both name methods return the constructor's title.
        return true;
    }

    @Override
    public ITextComponent func_145748_c_()
    {
        return new TextComponentString(this.title);
    }

    @Override
    public Container func_174876_a(InventoryPlayer playerInventory, EntityPlayer playerIn)
    {
        // Each call builds a new ViewContainer around this same inventory.
        return new ViewContainer(playerInventory, this, playerIn);
    }

    @Override
    public String func_174875_k()
    {
        return "minecraft:container";
    }
}
