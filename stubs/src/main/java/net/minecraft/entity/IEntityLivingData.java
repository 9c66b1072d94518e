/* Stand-in for Minecraft 1.12.2's IEntityLivingData (host interface). */
package net.minecraft.entity;

public interface IEntityLivingData {
}
