/*
 * Morpheus's per-dimension sleep state with one override. A name not on the vanish list is
 * answered by the parent record. A vanished name is answered by searching this dimension's world
 * for an online player with that exact profile name and reading func_71026_bH on the entity.
 */
package evtarel.compat;

import evtarel.vanish.VanishManager;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.quetzi.morpheus.world.WorldSleepState;

/**
 * Morpheus's per-dimension sleep state, except that for vanished players
 * whether they sleep is read from their live player entity in this dimension
 * instead of from Morpheus's own record.
 */
public class VanishAwareSleepState extends WorldSleepState {

    /**
     * Kept because findOnlineByName needs the dimension to fetch its world.
     */
    private final int dimension;

    public VanishAwareSleepState(int dimension) {
        super(dimension);
        this.dimension = dimension;
    }

    @Override
    public boolean isPlayerSleeping(String username) {
        if (!VanishManager.isVanishedName(username)) {
            return super.isPlayerSleeping(username);
        }
        EntityPlayerMP live = findOnlineByName(username);
        // A vanished player not found online in this dimension counts as not sleeping.
        return live != null && live.func_71026_bH();
    }

    private EntityPlayerMP findOnlineByName(String username) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null || server.func_71218_a(dimension) == null) {
            return null;
        }
        for (EntityPlayer p : server.func_71218_a(dimension).field_73010_i) {
            if (p instanceof EntityPlayerMP) {
                // The match is exact and case-sensitive.
                if (username.equals(p.func_146103_bH().getName())) {
                    return (EntityPlayerMP) p;
                }
            }
        }
        return null;
    }
}
