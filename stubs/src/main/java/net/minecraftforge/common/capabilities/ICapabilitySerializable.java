/* Stand-in for Forge's ICapabilitySerializable (host interface): a capability provider attached to an object
 * and saved with it. */
package net.minecraftforge.common.capabilities;

import net.minecraft.nbt.NBTBase;
import net.minecraft.util.EnumFacing;

public interface ICapabilitySerializable<T extends NBTBase> {
    <C> C getCapability(Capability<C> capability, EnumFacing facing);

    T serializeNBT();

    void deserializeNBT(T nbt);
}
