/* Stand-in for Minecraft 1.12.2's ModifiableAttributeInstance (host class): vanilla's three operations. */
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ModifiableAttributeInstance implements IAttributeInstance {
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final double base;

    public ModifiableAttributeInstance(IAttribute attribute, double base) {
        // The attribute argument is ignored here.
        this.base = base;
    }

    @Override
    public double func_111126_e() {
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.func_111169_c() == 0) {
                value += m.func_111164_d();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.func_111169_c() == 1) {
                result += value * m.func_111164_d();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.func_111169_c() == 2) {
                result *= 1.0D + m.func_111164_d();
            }
        }
        // Vanilla clamps the result to the attribute's range, but this stub returns it unclamped.
        return result;
    }

    @Override
    public AttributeModifier func_111127_a(UUID id) {
        return modifiers.get(id);
    }

    @Override
    public void func_111121_a(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.func_111167_a())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.func_111167_a(), modifier);
    }

    @Override
    public void func_111124_b(AttributeModifier modifier) {
        modifiers.remove(modifier.func_111167_a());
    }
}
