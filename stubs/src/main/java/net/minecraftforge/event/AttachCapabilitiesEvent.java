/* Stand-in for Forge's AttachCapabilitiesEvent (host class): posted as an object is made, so that mods attach
 * their capabilities to it under a key. */
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.fml.common.eventhandler.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T object;
    private final Map<ResourceLocation, ICapabilitySerializable<NBTTagCompound>> capabilities = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void addCapability(ResourceLocation key, ICapabilitySerializable<NBTTagCompound> capability) {
        capabilities.put(key, capability);
    }

    public Map<ResourceLocation, ICapabilitySerializable<NBTTagCompound>> getCapabilities() {
        return capabilities;
    }
}
