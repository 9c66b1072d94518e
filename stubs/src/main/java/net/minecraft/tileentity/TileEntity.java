/* Stand-in for Minecraft 1.12.2's TileEntity (host class). */
package net.minecraft.tileentity;

public class TileEntity {
}
