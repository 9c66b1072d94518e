package evtarel.disguise;

import com.mojang.authlib.GameProfile;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Replaces a disguised player's display name with the disguise name whenever
 * the name is formatted.
 */
public class DisguiseEventHandler {

    /**
     * Lowest priority runs last, so the disguise name replaces any name set by earlier handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onNameFormat(PlayerEvent.NameFormat event) {
        GameProfile disguise = DisguiseManager.getDisguise(event.getEntityPlayer().func_110124_au());
        if (disguise != null) {
            event.setDisplayname(disguise.getName());
        }
    }
}
