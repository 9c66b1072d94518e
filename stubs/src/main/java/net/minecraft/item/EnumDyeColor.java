/* Stand-in for Minecraft 1.12.2's EnumDyeColor (host enum). */
package net.minecraft.item;

public enum EnumDyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY;

    /** getMetadata */
    public int func_176765_a() {
        return ordinal();
    }
}
