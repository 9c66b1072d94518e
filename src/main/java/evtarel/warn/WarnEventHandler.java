package evtarel.warn;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/**
 * Forge event handlers for the warning system.
 * <p>
 * Delivers warnings that were issued while their target was offline as soon as
 * they join.
 */
public class WarnEventHandler {

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // deliverPending takes an EntityPlayerMP, so any other player type is skipped rather than
        // cast.
        if (event.player instanceof EntityPlayerMP) {
            WarningManager.deliverPending((EntityPlayerMP) event.player);
        }
    }
}
