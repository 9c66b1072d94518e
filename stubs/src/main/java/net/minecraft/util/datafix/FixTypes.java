/* Stand-in for Minecraft 1.12.2's FixTypes (host enum). */
package net.minecraft.util.datafix;

public enum FixTypes {
    PLAYER
}
