/* Stand-in for Minecraft 1.12.2's SharedMonsterAttributes (host class). */
package net.minecraft.entity;

import net.minecraft.entity.ai.attributes.IAttribute;

/**
 * Vanilla defines more attributes than these three.
 */
public class SharedMonsterAttributes {
    public static final IAttribute field_111267_a = new IAttribute("generic.maxHealth");
    public static final IAttribute field_111266_c = new IAttribute("generic.knockbackResistance");
    public static final IAttribute field_111263_d = new IAttribute("generic.movementSpeed");
}
