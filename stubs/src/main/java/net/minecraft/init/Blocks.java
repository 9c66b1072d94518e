/* Stand-in for Minecraft 1.12.2's Blocks (host class). */
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.item.Item;

public class Blocks {
    public static final Block field_150397_co = new Block(Item.byName("stained_glass_pane"));
}
