/* Stand-in for Forge's PlayerInteractEvent (host class): a right-click on a block. */
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    public PlayerInteractEvent(EntityPlayer player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    public World getWorld() {
        return getEntityPlayer().field_70170_p;
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * Lacks Forge's hand, face and hit vector.
         */
        public RightClickBlock(EntityPlayer player, BlockPos pos) {
            super(player, pos);
        }
    }
}
