/* Stand-in for Minecraft 1.12.2's AnvilChunkLoader (host class): an entity made from NBT at a position. */
package net.minecraft.world.chunk.storage;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class AnvilChunkLoader {
    /** readWorldEntityPos */
    public static Entity func_186054_a(NBTTagCompound nbt, World world, double x, double y, double z, boolean attemptSpawn) {
        Entity entity = EntityList.func_75615_a(nbt, world);
        if (entity == null) {
            return null;
        }
        entity.func_70012_b(x, y, z, entity.field_70177_z, entity.field_70125_A);
        if (attemptSpawn && !world.func_72838_d(entity)) {
            return null;
        }
        return entity;
    }
}
