package evtarel.compat;

import cursedflames.bountifulbaubles.wormhole.IWormholeTarget;

import evtarel.EvtaRel;
import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Filters the targets of Bountiful Baubles' {@code ContainerWormhole}.
 *
 * <ul>
 *   <li><b>Vanished</b> players are hidden from viewers who cannot see
 *       vanished players.</li>
 *   <li><b>Disguised</b> players listed under their real name are renamed to
 *       their shown name; if that fails they are hidden from non-staff.</li>
 * </ul>
 *
 * <p>Hidden entries within the pinned range are replaced by their stored pin
 * and disabled rather than removed. The container's fields are reached by
 * reflection.
 */
public final class WormholeCompat {

    /** Class name of the wormhole container. */
    public static final String CONTAINER_CLASS = "cursedflames.bountifulbaubles.wormhole.ContainerWormhole";

    /**
     * Cached after the first successful lookup. All three are set together, so a non-null
     * targetsField means every field is ready.
     */
    private static Field targetsField;
    private static Field pinnedField;
    private static Field pinCountField;
    private static boolean broken = false;

    private WormholeCompat() {
    }

    /**
     * Synchronized so concurrent first calls resolve the fields only once. After a failure, broken
     * short-circuits every later call.
     */
    private static synchronized boolean ensureFields(Class<?> cls) {
        if (broken) {
            return false;
        }
        if (targetsField != null) {
            return true;
        }
        try {
            Field t = cls.getDeclaredField("targets");
            Field p = cls.getDeclaredField("pinned");
            Field c = cls.getDeclaredField("pinCount");
            t.setAccessible(true);
            p.setAccessible(true);
            c.setAccessible(true);
            // Assigned only after all three lookups succeed, so a partial failure leaves none of
            // them set.
            targetsField = t;
            pinnedField = p;
            pinCountField = c;
            return true;
        } catch (Throwable ex) {
            broken = true;
            EvtaRel.LOGGER.error("Could not access ContainerWormhole fields; wormhole vanish filtering disabled", ex);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static void filterTargets(Object container, EntityPlayerMP viewer) {
        // Fast path: with nobody vanished or disguised there is nothing to filter.
        if (!VanishManager.hasAnyVanished() && !DisguiseManager.hasAny()) {
            return;
        }
        if (!ensureFields(container.getClass())) {
            return;
        }
        try {
            List<IWormholeTarget> targets = (List<IWormholeTarget>) targetsField.get(container);
            List<IWormholeTarget> pinned = (List<IWormholeTarget>) pinnedField.get(container);
            int pinCount = pinCountField.getInt(container);
            // Only a null targets list stops filtering. A null pinned list is handled per entry
            // below.
            if (targets == null) {
                return;
            }

            boolean staff = VanishManager.canSeeVanished(viewer);

            // Iterates backwards so that targets.remove(i) never shifts an entry that has not been
            // visited yet.
            for (int i = targets.size() - 1; i >= 0; i--) {
                IWormholeTarget target = targets.get(i);
                String name = target.getName();
                if (name == null) {
                    continue;
                }

                // staff is passed as true so that a disguised player's real name also resolves to
                // them.
                EntityPlayerMP behind = DisguiseManager.resolveForCommand(
                        viewer.field_71133_b.func_184103_al(), name, true);

                boolean hide = false;
                // No online player is behind the name, so only the vanish list decides.
                if (behind == null) {
                    hide = !staff && VanishManager.isVanishedName(name);
                } else if (VanishManager.isVanished(behind)) {
                    hide = !staff;
                } else if (DisguiseManager.isDisguised(behind.func_110124_au())
                        && !name.equalsIgnoreCase(DisguiseManager.getShownName(behind))) {
                    // A target that is still the stored pin is neither renamed nor hidden.
                    boolean storedPin = i < pinCount && pinned != null && i < pinned.size()
                            && pinned.get(i) == target;
                    boolean renamed = !storedPin && rename(target, name, DisguiseManager.getShownName(behind));
                    // If renaming failed, non-staff lose the entry, while staff still see it under
                    // the real name.
                    hide = !renamed && !storedPin && !staff;
                }

                if (hide) {
                    // Indices below pinCount are pinned slots and are never removed. With pinCount
                    // 2, indices 0 and 1 keep their positions.
                    if (i < pinCount) {
                        if (pinned != null && i < pinned.size()) {
                            // pinned slots are disabled in place rather than removed
                            IWormholeTarget stored = pinned.get(i);
                            stored.setEnabled(false);
                            targets.set(i, stored);
                        }
                    } else {
                        targets.remove(i);
                    }
                }
            }
        } catch (Throwable ex) {
            // Unlike a field lookup failure, this does not set broken, so the next call tries
            // again.
            EvtaRel.LOGGER.error("Failed to filter wormhole targets", ex);
        }
    }

    /**
     * Renames by writing every non-static {@code String} field holding the
     * real name. Returns whether the target now reports the shown name.
     */
    private static boolean rename(IWormholeTarget target, String realName, String shownName) {
        try {
            // Walks the superclass chain up to Object, so inherited name fields are rewritten too.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        // Only fields exactly equal to the real name are changed. Other strings
                        // stay untouched.
                        if (realName.equals(f.get(target))) {
                            f.set(target, shownName);
                        }
                    }
                }
            }
            // Success is judged by getName(), so a name kept outside these fields still counts as
            // a failure.
            return shownName.equals(target.getName());
        } catch (Throwable ex) {
            EvtaRel.LOGGER.warn("Could not rename wormhole target for a disguised player; hiding it instead", ex);
            return false;
        }
    }
}
