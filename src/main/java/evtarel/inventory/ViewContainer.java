/*
 * Builds the server-side container that pairs a 54-slot view with the viewer's own inventory and
 * moves stacks between them. The constructor adds the view's slots first, so container indices 0
 * to 53 are the view, and the viewer's slots follow. The quick-move code relies on that split at
 * ViewInventory.SIZE. Each ViewSlot sends placement checks, take permission and slot limits back
 * to the shared ViewInventory. The constructor and func_75134_a pass the viewer to the view's
 * func_174889_b and func_174886_c hooks.
 */
package evtarel.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * Server-side container for the split view: the view inventory on top, the
 * viewer's normal inventory beneath. Only the top slots follow the view's
 * rules; quick-move simply transfers stacks between the two ranges.
 */
public class ViewContainer extends Container
{
    /**
     * Shared with every ViewSlot, so a single instance answers the validity, lock and limit
     * questions for the top rows.
     */
    private final ViewInventory view;

    public ViewContainer(InventoryPlayer viewerInventory, ViewInventory view, EntityPlayer viewer)
    {
        this.view = view;
        // Called before any slot is added; ViewInventory's own version of this hook is empty, so
        // only a subclass can give it an effect.
        view.func_174889_b(viewer);

        // Six rows of nine: the slot index col + row * 9 runs from 0 to 53 and matches the
        // container index one to one. For example, row 2, col 3 is index 21 at x 62, y 54.
        for (int row = 0; row < 6; row++)
            for (int col = 0; col < 9; col++)
                func_75146_a(new ViewSlot(view, col + row * 9, 8 + col * 18, 18 + row * 18));

        // (6 - 4) * 18 is 36 pixels, two 18-pixel rows, by which the viewer's section is pushed
        // down below the taller view.
        final int offset = (6 - 4) * 18;
        // The viewer's indices 9 to 35 become container indices 54 to 80, and indices 0 to 8
        // follow as 81 to 89, so those nine come last.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                func_75146_a(new Slot(viewerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
        for (int col = 0; col < 9; col++)
            func_75146_a(new Slot(viewerInventory, col, 8 + col * 18, 161 + offset));
    }

    public ViewInventory getView()
    {
        return this.view;
    }

    @Override
    public void func_75134_a(EntityPlayer playerIn)
    {
        super.func_75134_a(playerIn);
        this.view.func_174886_c(playerIn);
    }

    @Override
    public boolean func_75145_c(EntityPlayer playerIn)
    {
        // Whether the viewer may keep using this container is decided entirely by the view
        // subclass.
        return this.view.func_70300_a(playerIn);
    }

    @Override
    public ItemStack func_82846_b(EntityPlayer playerIn, int index)
    {
        // Every exit of this method returns the empty stack, including a successful move.
        if (index < 0 || index >= this.field_75151_b.size()) return ItemStack.field_190927_a;
        final Slot from = this.field_75151_b.get(index);
        // Locked view slots fail func_82869_a in ViewSlot, so they are never a source.
        if (from == null || !from.func_75216_d() || !from.func_82869_a(playerIn)) return ItemStack.field_190927_a;

        // Indices below 54 are view slots. A move out of the view tries viewer slots from index 89
        // down to 54, while a move out of the viewer tries view slots 0 to 53 in order.
        final boolean fromView = index < ViewInventory.SIZE;
        final List<Slot> targets = new ArrayList<Slot>();
        if (fromView)
            for (int i = this.field_75151_b.size() - 1; i >= ViewInventory.SIZE; i--)
                targets.add(this.field_75151_b.get(i));
        else
            for (int i = 0; i < ViewInventory.SIZE; i++)
                targets.add(this.field_75151_b.get(i));

        // Works on a copy, so the source slot changes only once, after the result is known.
        ItemStack moving = from.func_75211_c().func_77946_l();
        final int before = moving.func_190916_E();

        // Merge into existing compatible stacks first, then into empty slots.
        moving = moveInto(moving, targets);

        // If not a single item moved, the source slot is left as it was.
        if (moving.func_190916_E() == before) return ItemStack.field_190927_a;
        // Writes the remainder back. For example, 40 items with room for 25 leave 15 in the
        // source.
        from.func_75215_d(moving.func_190926_b() ? ItemStack.field_190927_a : moving);
        from.func_75218_e();
        return ItemStack.field_190927_a;
    }

    /**
     * Puts as much of stack as fits into targets, in list order, shrinking stack as items leave,
     * and returns what is left. For example, 50 items against one matching stack of 60 and one
     * empty slot with limit 64: pass 1 takes 4 to reach 64, and pass 2 places the other 46.
     */
    private static ItemStack moveInto(ItemStack stack, List<Slot> targets)
    {
        // Pass 1: top up existing stacks.
        for (Slot slot : targets)
        {
            if (stack.func_190926_b()) return ItemStack.field_190927_a;
            final ItemStack existing = slot.func_75211_c();
            // Empty slots are skipped here and left for pass 2, so partial stacks fill before new
            // ones start.
            if (existing.func_190926_b() || !slot.func_75214_a(stack)) continue;
            // Merges only into stackable items that pass both ItemStack equality checks against
            // the moving stack.
            if (!existing.func_77985_e() || !ItemStack.func_179545_c(existing, stack)
                    || !ItemStack.func_77970_a(existing, stack)) continue;

            // Room is bounded by both the slot's limit for this stack and the existing item's own
            // maximum, and move never exceeds what stack still holds.
            final int max = Math.min(slot.func_178170_b(stack), existing.func_77976_d());
            final int move = Math.min(max - existing.func_190916_E(), stack.func_190916_E());
            if (move <= 0) continue;

            // Grows a copy and sets it through the slot instead of changing the held stack itself.
            final ItemStack grown = existing.func_77946_l();
            grown.func_190917_f(move);
            slot.func_75215_d(grown);
            stack.func_190918_g(move);
            slot.func_75218_e();
        }
        // Pass 2: place into empty slots.
        for (Slot slot : targets)
        {
            if (stack.func_190926_b()) return ItemStack.field_190927_a;
            // Occupied slots are skipped here; anything that could merge did so in pass 1.
            if (slot.func_75216_d() || !slot.func_75214_a(stack)) continue;

            // A slot that accepts nothing yields zero and is passed over.
            final int max = Math.min(slot.func_178170_b(stack), stack.func_77976_d());
            if (max <= 0) continue;

            // Up to max items leave stack for this slot. With a limit of 16 and 40 items, 16 go
            // here and 24 go on to the next empty slot.
            slot.func_75215_d(stack.func_77979_a(Math.min(max, stack.func_190916_E())));
            slot.func_75218_e();
        }
        // Non-empty only when every target was full or refused the item.
        return stack;
    }

    /** Server-side slot over the view; it just defers to the view's rules. */
    static final class ViewSlot extends Slot
    {
        private final ViewInventory view;
        /**
         * Kept so that each override asks the view about this exact index.
         */
        private final int viewIndex;

        ViewSlot(ViewInventory view, int index, int x, int y)
        {
            super(view, index, x, y);
            this.view = view;
            this.viewIndex = index;
        }

        @Override
        public boolean func_75214_a(ItemStack stack)
        {
            // Refused for locked or out-of-range indices; otherwise the subclass's isValid
            // decides.
            return this.view.func_94041_b(this.viewIndex, stack);
        }

        @Override
        public boolean func_82869_a(EntityPlayer playerIn)
        {
            // Locked filler slots can't be taken from; any other slot can, whichever player asks.
            return !this.view.isSlotLocked(this.viewIndex);
        }

        @Override
        public int func_75219_a()
        {
            // The view's per-slot limit, which is 64 unless the subclass overrides limit.
            return this.view.getSlotLimit(this.viewIndex);
        }
    }
}
