/* Stand-in for Baubles' BaublesCapabilities (another mod): the player's bauble slots and an item's bauble. */
package baubles.api.cap;

import baubles.api.IBauble;

import net.minecraftforge.common.capabilities.Capability;

public class BaublesCapabilities {
    public static final Capability<IBaublesItemHandler> CAPABILITY_BAUBLES = new Capability<>("baubles:container");
    public static final Capability<IBauble> CAPABILITY_ITEM_BAUBLE = new Capability<>("baubles:item_bauble");
}
