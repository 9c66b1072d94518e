/* Stand-in for Baubles' IBauble (another mod): an item worn in bauble slots of its type. */
package baubles.api;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

public interface IBauble {
    BaubleType getBaubleType(ItemStack stack);

    default void onEquipped(ItemStack stack, EntityLivingBase player) {
    }

    default void onUnequipped(ItemStack stack, EntityLivingBase player) {
    }
}
