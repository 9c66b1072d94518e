/* Stand-in for the Baubles mod (another mod): as it loads it adds a ring, and it attaches seven bauble slots
 * to every player under "baubles:container", saved with the player. A slot takes a bauble whose type has it. */
package baubles.common;

import baubles.api.BaubleType;
import baubles.api.IBauble;
import baubles.api.cap.BaublesCapabilities;
import baubles.api.cap.IBaublesItemHandler;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.items.ItemStackHandler;

public final class Baubles {
    static {
        Item.REGISTRY.put("baubles:ring", new Ring());
    }

    static final class Ring extends Item implements IBauble {
        Ring() {
            super("baubles:ring", 1, null);
        }

        @Override
        public BaubleType getBaubleType(ItemStack stack) {
            return BaubleType.RING;
        }
    }

    public static final class Container extends ItemStackHandler
            implements IBaublesItemHandler, ICapabilitySerializable<NBTTagCompound> {
        Container() {
            super(7);
        }

        /**
         * This stub ignores the player argument and only checks the slots of the bauble type.
         * Baubles itself also asks the item's bauble, through its item capability, whether that
         * player can equip it.
         */
        @Override
        public boolean isItemValidForSlot(int slot, ItemStack stack, EntityLivingBase player) {
            return isItemValid(slot, stack);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.func_77973_b() instanceof IBauble
                    && ((IBauble) stack.func_77973_b()).getBaubleType(stack).hasSlot(slot);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <C> C getCapability(Capability<C> capability, EnumFacing facing) {
            return capability == BaublesCapabilities.CAPABILITY_BAUBLES ? (C) this : null;
        }
    }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof EntityPlayer) {
            event.addCapability(new ResourceLocation("baubles:container"), new Container());
        }
    }
}
