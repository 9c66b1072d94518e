/* Stand-in for Minecraft 1.12.2's PlayerInteractionManager (host class; named by a mixin). */
package net.minecraft.server.management;

import net.minecraft.entity.player.EntityPlayerMP;

public class PlayerInteractionManager {
    public EntityPlayerMP field_73090_b;
}
