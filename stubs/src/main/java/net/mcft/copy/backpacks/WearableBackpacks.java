/* Stand-in for the Wearable Backpacks mod (another mod): as it loads it adds the backpack item, and it
 * attaches the worn-backpack capability to every player under "wearablebackpacks:backpack", saved with the
 * player ({} while none is worn). wear() is what equipping a backpack does. */
package net.mcft.copy.backpacks;

import net.mcft.copy.backpacks.api.IBackpack;
import net.mcft.copy.backpacks.misc.BackpackDataItems;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public final class WearableBackpacks {
    public static final Item BACKPACK = Item.register("wearablebackpacks:backpack", 1, null);

    static final class Worn implements IBackpack, ICapabilitySerializable<NBTTagCompound> {
        private BackpackDataItems data;

        @Override
        public BackpackDataItems getData() {
            return data;
        }

        @Override
        public Item getType() {
            return data == null ? null : BACKPACK;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <C> C getCapability(Capability<C> capability, EnumFacing facing) {
            return capability == IBackpack.CAPABILITY ? (C) this : null;
        }

        @Override
        public NBTTagCompound serializeNBT() {
            NBTTagCompound nbt = new NBTTagCompound();
            if (data != null) {
                nbt.func_74778_a("type", BACKPACK.getRegistryName());
                nbt.func_74782_a("data", data.serializeNBT());
            }
            return nbt;
        }

        @Override
        public void deserializeNBT(NBTTagCompound nbt) {
            data = nbt.func_150297_b("data", 10) ? BackpackDataItems.read(nbt.func_74775_l("data")) : null;
        }
    }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof EntityPlayer) {
            event.addCapability(new ResourceLocation("wearablebackpacks:backpack"), new Worn());
        }
    }

    /** The player puts on a new, empty backpack of that size. */
    public static void wear(EntityPlayer player, int width, int height) {
        ((Worn) player.getCapability(IBackpack.CAPABILITY, null)).data = new BackpackDataItems(width, height);
    }
}
