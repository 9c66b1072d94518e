package evtarel.inventory;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Forge event handlers for offline edits: a player who logged in gets their pending edits, and
 * the scheduled merges count down once per server tick.
 */
public class OfflineEditsHandler {

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            OfflineEdits.onLogin((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire at START and END; only END counts, so this runs once per tick.
        if (event.phase == TickEvent.Phase.END) {
            OfflineEdits.tick(FMLCommonHandler.instance().getMinecraftServerInstance());
        }
    }
}
