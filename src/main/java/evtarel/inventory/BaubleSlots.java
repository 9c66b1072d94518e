package evtarel.inventory;

import net.minecraft.item.ItemStack;

/**
 * Uniform access to a player's bauble slots, so "no Baubles mod", "online"
 * and "offline" can be treated the same way.
 */
public interface BaubleSlots {

    int slots();

    ItemStack get(int slot);

    void set(int slot, ItemStack stack);

    /** Whether the stack may sit in the bauble slot. */
    boolean isValid(int slot, ItemStack stack);

    /** The absent case. */
    BaubleSlots NONE = new BaubleSlots() {
        // Zero slots means callers never index this. get still answers with the empty stack, set
        // is ignored and nothing is ever valid.
        @Override public int slots() { return 0; }
        @Override public ItemStack get(int slot) { return ItemStack.field_190927_a; }
        @Override public void set(int slot, ItemStack stack) { }
        @Override public boolean isValid(int slot, ItemStack stack) { return false; }
    };
}
