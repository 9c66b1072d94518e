/* Stand-in for Minecraft 1.12.2's IAttribute (a host interface, a plain named class here). */
package net.minecraft.entity.ai.attributes;

public class IAttribute {
    private final String name;

    public IAttribute(String name) {
        this.name = name;
    }
}
