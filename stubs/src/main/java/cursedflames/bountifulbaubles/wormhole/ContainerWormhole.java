/* Stand-in for Bountiful Baubles' ContainerWormhole (another mod): the wormhole window's list of teleport
 * targets, the pinned targets stored for the first pinCount slots, and that count. */
package cursedflames.bountifulbaubles.wormhole;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;

public class ContainerWormhole extends Container {
    private final List<IWormholeTarget> targets;
    private final List<IWormholeTarget> pinned;
    private final int pinCount;

    public ContainerWormhole(List<IWormholeTarget> targets, List<IWormholeTarget> pinned) {
        this.targets = targets;
        this.pinned = pinned;
        this.pinCount = pinned.size();
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return true;
    }
}
