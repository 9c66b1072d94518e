/* Stand-in for Wearable Backpacks' IBackpack (another mod): the backpack a player wears, if any. */
package net.mcft.copy.backpacks.api;

import net.mcft.copy.backpacks.misc.BackpackDataItems;

import net.minecraft.item.Item;
import net.minecraftforge.common.capabilities.Capability;

public interface IBackpack {
    Capability<IBackpack> CAPABILITY = new Capability<>("wearablebackpacks:backpack");

    /** The worn backpack's contents, or null. */
    BackpackDataItems getData();

    /** The worn backpack's item, or null when none is worn. */
    Item getType();
}
