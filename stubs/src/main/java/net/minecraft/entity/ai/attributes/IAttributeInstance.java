/* Stand-in for Minecraft 1.12.2's IAttributeInstance (host interface). */
package net.minecraft.entity.ai.attributes;

import java.util.UUID;

public interface IAttributeInstance {
    /** getAttributeValue */
    double func_111126_e();

    /** getModifier */
    AttributeModifier func_111127_a(UUID id);

    /** applyModifier */
    void func_111121_a(AttributeModifier modifier);

    /** removeModifier */
    void func_111124_b(AttributeModifier modifier);
}
