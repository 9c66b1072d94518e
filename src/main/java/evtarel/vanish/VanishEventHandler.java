package evtarel.vanish;

import evtarel.compat.MorpheusCompat;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerPickupXpEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Event listeners for the vanish system.
 */
public class VanishEventHandler {

    /**
     * Suppress chat messages from vanished players.
     *
     * Unless public chat is enabled, a vanished sender's message is cancelled and shown
     * only to the console, the sender and players who can see vanished players.
     */
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        EntityPlayerMP sender = event.getPlayer();
        // Chat from players who are not vanished is never touched.
        if (sender == null || !VanishManager.isVanished(sender)) {
            return;
        }
        if (VanishManager.isPublicChat()) {
            return;
        }
        // Once cancelled, the normal broadcast is gone and the sends below are the only delivery:
        // console, sender, then permitted viewers.
        event.setCanceled(true);
        // reroute to staff who can see vanished players (tagged with the staff prefix)
        ITextComponent component = VanishManager.withStaffPrefix(event.getComponent());
        // also print to server console
        sender.field_70170_p.func_73046_m().func_145747_a(component);
        // also let the sender themselves see their own message
        PlayerList playerList = sender.field_70170_p.func_73046_m().func_184103_al();
        sender.func_145747_a(component);
        for (EntityPlayerMP viewer : playerList.func_181057_v()) {
            // The sender is skipped because they already got the message above, so a sender who
            // can see vanished players is not sent it twice.
            if (viewer != sender && VanishManager.canSeeVanished(viewer)) {
                viewer.func_145747_a(component);
            }
        }
    }

    /**
     * Prevent vanished players from picking up XP orbs.
     */
    @SubscribeEvent
    public void onXpPickup(PlayerPickupXpEvent event) {
        if (!(event.getEntityPlayer() instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityPlayer();
        if (VanishManager.isVanished(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Record a vanished player's block right-click on the server.
     * The interaction itself is not cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getWorld().field_72995_K) {
            return; // client side
        }
        if (!(event.getEntityPlayer() instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityPlayer();
        if (VanishManager.isVanished(player)) {
            VanishManager.markBlockClick(player, event.getPos());
        }
    }

    /**
     * Tell the vanish manager when a player's container has closed.
     */
    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        if (event.getEntityPlayer() instanceof EntityPlayerMP) {
            VanishManager.markContainerClosed((EntityPlayerMP) event.getEntityPlayer());
        }
    }

    /**
     * A player may log out while a container is still open; treat it as closed.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            VanishManager.markContainerClosed((EntityPlayerMP) event.player);
        }
    }

    /**
     * Reset the per-tick transient state at the start of each server world tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onWorldTickClearMarkers(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.START || event.world.field_72995_K) {
            return;
        }
        VanishManager.resetTransientState();
    }

    /**
     * HIGH priority runs this ahead of the LOWEST login handler below, so Morpheus is prepared for
     * the player's dimension before the vanish state is re-applied.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerLoggedInEnsureMorpheus(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            MorpheusCompat.ensureVanishAware(event.player.field_71093_bK);
        }
    }

    /**
     * Same ordering as on login, using toDim, the dimension being entered.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onChangedDimensionEnsureMorpheus(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            MorpheusCompat.ensureVanishAware(event.toDim);
        }
    }

    /**
     * Runs at every START phase of every server world, after the marker reset.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onWorldTickEnsureMorpheus(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.START || event.world.field_72995_K) return;
        MorpheusCompat.ensureVanishAware(event.world.field_73011_w.getDimension());
    }

    /**
     * On player join: re-apply vanish if the player is vanished, send the filtered
     * tab list, and re-apply the Morpheus vanish state. Runs at LOWEST priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // The vanish state is re-applied first, then the tab list and the Morpheus state are sent.
        VanishManager.reapplyIfVanished(player);
        VanishManager.sendFilteredTabListOnJoin(player);
        MorpheusCompat.reapplyIfVanished(player);
    }

    /**
     * Re-apply the Morpheus vanish state after a dimension change.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        MorpheusCompat.reapplyIfVanished(player);
    }
}
