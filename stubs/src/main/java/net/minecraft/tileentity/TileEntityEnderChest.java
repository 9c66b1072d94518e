/* Stand-in for Minecraft 1.12.2's TileEntityEnderChest (host class). */
package net.minecraft.tileentity;

public class TileEntityEnderChest extends TileEntity {
    /** openChest */
    public void func_145969_a() {
    }

    /** closeChest */
    public void func_145970_b() {
    }
}
