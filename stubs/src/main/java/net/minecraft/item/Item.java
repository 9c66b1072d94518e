/* Stand-in for Minecraft 1.12.2's Item (host class): a registry name, a stack limit and an armour slot. */
package net.minecraft.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.inventory.EntityEquipmentSlot;

public class Item {
    public static final Map<String, Item> REGISTRY = new LinkedHashMap<>();
    public static final Item AIR = register("minecraft:air", 64, null);

    static {
        register("minecraft:stone", 64, null);
        register("minecraft:dirt", 64, null);
        register("minecraft:diamond", 64, null);
        register("minecraft:ender_pearl", 16, null);
        register("minecraft:diamond_sword", 1, null);
        register("minecraft:bow", 1, null);
        register("minecraft:stained_glass_pane", 64, null);
        register("minecraft:iron_helmet", 1, EntityEquipmentSlot.HEAD);
        register("minecraft:iron_chestplate", 1, EntityEquipmentSlot.CHEST);
        register("minecraft:iron_leggings", 1, EntityEquipmentSlot.LEGS);
        register("minecraft:iron_boots", 1, EntityEquipmentSlot.FEET);
    }

    private final String name;
    private final int maxStackSize;
    private final EntityEquipmentSlot armourSlot;

    public Item(String name, int maxStackSize, EntityEquipmentSlot armourSlot) {
        this.name = name;
        this.maxStackSize = maxStackSize;
        this.armourSlot = armourSlot;
    }

    public static Item register(String name, int maxStackSize, EntityEquipmentSlot armourSlot) {
        Item item = new Item(name, maxStackSize, armourSlot);
        REGISTRY.put(name, item);
        return item;
    }

    public static Item byName(String name) {
        return REGISTRY.get(name.contains(":") ? name : "minecraft:" + name);
    }

    public String getRegistryName() {
        return name;
    }

    /** getItemStackLimit */
    public int getItemStackLimit() {
        return maxStackSize;
    }

    /** The armour slot this item is worn in, or null. */
    public EntityEquipmentSlot armourSlot() {
        return armourSlot;
    }

    /** Forge: whether the stack may be worn in that armour slot. */
    public boolean isValidArmor(ItemStack stack, EntityEquipmentSlot slot, Entity entity) {
        // Matches only the slot given at registration, so an item without one never matches, where
        // Forge asks EntityLiving for the stack's slot, which is MAINHAND for ordinary items.
        return armourSlot == slot;
    }
}
