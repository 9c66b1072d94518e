/* Stand-in for Minecraft 1.12.2's SPacketEntityEquipment (host class). */
package net.minecraft.network.play.server;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.network.Packet;

public class SPacketEntityEquipment implements Packet<Object> {
    private final String text;

    /**
     * Vanilla Minecraft keeps the id, slot and stack; this only builds console text.
     */
    public SPacketEntityEquipment(int entityId, EntityEquipmentSlot slot, ItemStack stack) {
        this.text = "EntityEquipment #" + entityId + " " + slot + " " + stack;
    }

    @Override
    public String toString() {
        return text;
    }
}
