package evtarel.compat;

import evtarel.EvtaRel;
import evtarel.vanish.VanishManager;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.Loader;
import net.quetzi.morpheus.Morpheus;
import net.quetzi.morpheus.world.WorldSleepState;

/**
 * Keeps Morpheus's sleep tracking in step with the vanish list.
 *
 * <p>Each dimension's sleep state is replaced with a
 * {@link VanishAwareSleepState}, and players are removed from the state when
 * they vanish and marked awake again when they unvanish. Every call is a no-op
 * while Morpheus is absent or after its integration has failed once.
 */
public final class MorpheusCompat {

    /**
     * Set when Morpheus is missing or any call into it throws. Nothing here clears it, so the
     * integration stays off for the rest of the run.
     */
    private static boolean broken = false;
    private static boolean checkedInstalled = false;

    private MorpheusCompat() {
    }

    private static boolean unavailable() {
        // The installed check runs once, on first use. Later calls only read broken.
        if (!checkedInstalled) {
            checkedInstalled = true;
            if (!Loader.isModLoaded("morpheus")) {
                broken = true;
                EvtaRel.LOGGER.info("Morpheus is not installed - its sleep integration is off.");
            }
        }
        return broken;
    }

    /**
     * Installs vanish-aware tracking for {@code dimension} unless it is
     * already installed there.
     */
    public static void ensureVanishAware(int dimension) {
        if (unavailable()) {
            return;
        }
        // Throwable is caught so that missing classes or changed members switch the integration
        // off instead of propagating.
        try {
            Object existing = Morpheus.playerSleepStatus.get(dimension);
            // Replaces only a state that is not already vanish-aware, so repeated calls keep the
            // installed instance.
            if (!(existing instanceof VanishAwareSleepState)) {
                Morpheus.playerSleepStatus.put(dimension, new VanishAwareSleepState(dimension));
            }
        } catch (Throwable t) {
            broken = true;
            EvtaRel.LOGGER.warn("Could not install vanish-aware sleep tracking for Morpheus "
                    + "(mod likely absent, or its fields/methods changed) - sleep percentage may "
                    + "include vanished players. This warning only prints once.", t);
        }
    }

    public static void onVanish(EntityPlayerMP player) {
        setTracked(player, false);
    }

    public static void onUnvanish(EntityPlayerMP player) {
        setTracked(player, true);
    }

    /**
     * Removes the player from Morpheus's tracking again if they are vanished.
     */
    public static void reapplyIfVanished(EntityPlayerMP player) {
        if (VanishManager.isVanished(player)) {
            setTracked(player, false);
        }
    }

    private static void setTracked(EntityPlayerMP player, boolean present) {
        if (unavailable()) {
            return;
        }
        // Only the state of the player's current dimension is updated.
        try {
            Object raw = Morpheus.playerSleepStatus.get(player.field_71093_bK);
            if (!(raw instanceof WorldSleepState)) {
                return; // no sleep state for this dimension
            }
            WorldSleepState state = (WorldSleepState) raw;
            // Keyed by the profile name from func_146103_bH, not by any disguise name.
            String username = player.func_146103_bH().getName();
            if (present) {
                state.setPlayerAwake(username);
            } else {
                state.removePlayer(username);
            }
        } catch (Throwable t) {
            broken = true;
            EvtaRel.LOGGER.warn("Could not sync vanish state with Morpheus "
                    + "(mod likely absent, or its fields/methods changed) - sleep percentage may "
                    + "include vanished players. This warning only prints once.", t);
        }
    }
}
