/* Stand-in for Minecraft 1.12.2's EnumFacing (host enum). */
package net.minecraft.util;

public enum EnumFacing {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
