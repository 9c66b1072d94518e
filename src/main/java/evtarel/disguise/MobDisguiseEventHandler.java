package evtarel.disguise;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/** Forge event hooks for the mob disguise mode. */
public class MobDisguiseEventHandler {

    /** Ticks the disguise manager once per server tick. */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire at START and END; running only at END calls tick once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Early return keeps every hook free of work while no disguise is active.
        if (!MobDisguiseManager.hasAny()) return;
        MobDisguiseManager.tick(FMLCommonHandler.instance().getMinecraftServerInstance());
    }

    /** Syncs disguise state for each server world at the end of its tick. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        // LOWEST priority runs this after other handlers of the same world tick event.
        if (event.phase != TickEvent.Phase.END || event.world.field_72995_K) return;
        if (!MobDisguiseManager.hasAny()) return;
        MobDisguiseManager.syncWorld(event.world);
    }

    /** Passes knockback that was not cancelled on to the disguise manager. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onKnockBack(LivingKnockBackEvent event) {
        // LOWEST priority plus the cancel check means only knockback that survived every other
        // handler is passed on, with its final strength and ratios.
        if (!MobDisguiseManager.hasAny() || event.isCanceled()) return;
        MobDisguiseManager.onMobKnockedBack(event.getEntity(), event.getStrength(), event.getRatioX(), event.getRatioZ());
    }

    /** Lets the disguise manager handle a wearer's attack, cancelling it if asked to. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerAttack(AttackEntityEvent event) {
        // HIGHEST priority lets the manager decide first; once cancelled, handlers that do not
        // receive cancelled events never see the attack.
        if (!MobDisguiseManager.hasAny()) return;
        if (!(event.getEntityPlayer() instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityPlayer();
        if (MobDisguiseManager.onWearerAttack(player, event.getTarget())) {
            event.setCanceled(true);
        }
    }

    /**
     * Cancels suffocation damage on disguise mobs and any attack with a
     * causing entity on a hidden body.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        if (!MobDisguiseManager.hasAny()) return;
        Entity target = event.getEntity();
        DamageSource source = event.getSource();
        // Disguise mobs never take suffocation damage from being inside a block.
        if (source == DamageSource.field_76368_d
                && MobDisguiseManager.isDisguiseMob(target)) {
            event.setCanceled(true);
            return;
        }
        // A hidden body cannot be hurt by an attacking entity.
        if (source != null && source.func_76346_g() != null
                && MobDisguiseManager.isBodyHidden(target)) {
            event.setCanceled(true);
        }
    }

    /** Passes a player's fall that was not cancelled on to the disguise manager. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingFall(LivingFallEvent event) {
        if (!MobDisguiseManager.hasAny() || event.isCanceled()) return;
        // Only server-side players are passed on; other falling entities are ignored.
        if (!(event.getEntityLiving() instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityLiving();
        MobDisguiseManager.onWearerFell(player, event.getDistance(), event.getDamageMultiplier());
    }

    /** Reports a dead wearer with a hidden body, or any other dead entity, to the disguise manager. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDeath(LivingDeathEvent event) {
        // Only deaths that no other handler cancelled are reported.
        if (!MobDisguiseManager.hasAny() || event.isCanceled()) return;
        Entity dead = event.getEntity();
        if (dead instanceof EntityPlayerMP) {
            // A dead player without a hidden body is not reported; any non-player death always is.
            if (MobDisguiseManager.isBodyHidden(dead)) {
                MobDisguiseManager.onWearerGone((EntityPlayerMP) dead, true, "they died");
            }
        } else {
            MobDisguiseManager.onEntityDied(dead, FMLCommonHandler.instance().getMinecraftServerInstance());
        }
    }

    /** Reports a player who logs out to the disguise manager. */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!MobDisguiseManager.hasAny()) return;
        if (event.player instanceof EntityPlayerMP) {
            // Unlike death, logout is reported whether or not the body is hidden.
            MobDisguiseManager.onWearerGone((EntityPlayerMP) event.player, false, "they logged out");
        }
    }
}
