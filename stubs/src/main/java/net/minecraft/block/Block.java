/* Stand-in for Minecraft 1.12.2's Block (host class): a block with its item. */
package net.minecraft.block;

import net.minecraft.item.Item;

public class Block {
    private final Item item;

    public Block(Item item) {
        this.item = item;
    }

    public Item asItem() {
        return item;
    }
}
