/* Stand-in for Minecraft 1.12.2's BlockPos (host class). */
package net.minecraft.util.math;

import net.minecraft.entity.Entity;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos(Entity entity) {
        this((int) Math.floor(entity.field_70165_t), (int) Math.floor(entity.field_70163_u),
                (int) Math.floor(entity.field_70161_v));
    }

    /** getX */
    public int func_177958_n() {
        return x;
    }

    /** getY */
    public int func_177956_o() {
        return y;
    }

    /** getZ */
    public int func_177952_p() {
        return z;
    }

    /** toImmutable */
    public BlockPos func_185334_h() {
        return this;
    }

    /** distanceSqToCenter: squared distance from the block's centre to a point */
    public double func_177957_d(double px, double py, double pz) {
        double dx = x + 0.5 - px;
        double dy = y + 0.5 - py;
        double dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos && ((BlockPos) o).x == x && ((BlockPos) o).y == y && ((BlockPos) o).z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }
}
