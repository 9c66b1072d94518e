package evtarel.disguise;

import com.mojang.authlib.GameProfile;

import evtarel.mixin.entity.AccessorEntityTracker;
import evtarel.storage.StateStore;
import evtarel.vanish.VanishManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.EntityTracker;
import net.minecraft.entity.EntityTrackerEntry;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.SPacketPlayerListItem;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

/**
 * Tracks disguises (another profile's name and skin) and skins (another
 * profile's textures only) per player, and what everyone else is shown
 * because of them.
 */
public final class DisguiseManager {

    /** Disguised player to assumed profile. */
    private static final Map<UUID, GameProfile> DISGUISES = new ConcurrentHashMap<>();

    /** Skinned player to the profile lending its texture. */
    private static final Map<UUID, GameProfile> SKINS = new ConcurrentHashMap<>();

    private DisguiseManager() {
    }

    /** Drops all disguises and skins. */
    public static void reset() {
        DISGUISES.clear();
        SKINS.clear();
    }

    public static boolean isDisguised(UUID uuid) {
        return uuid != null && DISGUISES.containsKey(uuid);
    }

    public static GameProfile getDisguise(UUID uuid) {
        return uuid == null ? null : DISGUISES.get(uuid);
    }

    /**
     * The profile other clients are shown for this player: their own UUID with
     * the disguise's name, if any, and the textures of the skin profile, or of
     * the disguise profile when no skin is set. Without either the real profile
     * is returned.
     */
    public static GameProfile getClientProfile(EntityPlayerMP player) {
        GameProfile real = player.func_146103_bH();
        GameProfile disguise = DISGUISES.get(real.getId());
        GameProfile skin = SKINS.get(real.getId());
        if (disguise == null && skin == null) {
            return real;
        }
        // A new profile is built on every call. It keeps the real UUID and never modifies the real
        // profile.
        GameProfile shown = new GameProfile(real.getId(), disguise != null ? disguise.getName() : real.getName());
        // A skin's textures win over the disguise's. Disguised as A with the skin of B shows A's
        // name with B's textures.
        GameProfile skinSource = skin != null ? skin : disguise;
        // Only the "textures" property is copied. Other properties of the source are not carried
        // over.
        shown.getProperties().putAll("textures", skinSource.getProperties().get("textures"));
        return shown;
    }

    public static boolean hasSkin(UUID uuid) {
        return uuid != null && SKINS.containsKey(uuid);
    }

    /** Gives the player the skin of {@code from}. */
    public static void setSkin(EntityPlayerMP player, GameProfile from) {
        // Overwrites any earlier skin. The state is stored and saved before refresh, so the
        // refresh reads the new skin.
        SKINS.put(player.func_110124_au(), from);
        StateStore.save();
        refresh(player);
        notifyStaff(player, player.func_70005_c_() + " now has the skin of " + from.getName() + ".");
    }

    public static void clearSkin(EntityPlayerMP player) {
        // With no skin set this returns without saving, refreshing or notifying.
        if (SKINS.remove(player.func_110124_au()) == null) {
            return;
        }
        StateStore.save();
        refresh(player);
        notifyStaff(player, player.func_70005_c_() + " has their own skin back.");
    }

    public static Map<UUID, GameProfile> snapshotSkins() {
        // Returns a copy, so iterating it is unaffected by later changes.
        return new HashMap<>(SKINS);
    }

    public static void restoreSkins(Map<UUID, GameProfile> saved) {
        // Merges into the current entries. Skins absent from saved are kept, so an exact restore
        // needs reset first.
        SKINS.putAll(saved);
    }

    /** A copy of the current disguises. */
    public static Map<UUID, GameProfile> snapshot() {
        return new HashMap<>(DISGUISES);
    }

    public static void restore(Map<UUID, GameProfile> saved) {
        // Merges like restoreSkins: disguises not in saved survive.
        DISGUISES.putAll(saved);
    }

    /**
     * The disguise profile if the player is disguised, otherwise their real
     * profile.
     */
    public static GameProfile getPingProfile(EntityPlayerMP player) {
        GameProfile disguise = DISGUISES.get(player.func_110124_au());
        return disguise != null ? disguise : player.func_146103_bH();
    }

    /** Whether anyone is currently disguised. */
    public static boolean hasAny() {
        return !DISGUISES.isEmpty();
    }

    /**
     * What everyone else is shown. The real name unless disguised.
     */
    public static String getShownName(EntityPlayerMP player) {
        GameProfile disguise = DISGUISES.get(player.func_110124_au());
        return disguise != null ? disguise.getName() : player.func_70005_c_();
    }

    /**
     * The online player whose disguise is named {@code name}, ignoring case,
     * or null.
     */
    public static EntityPlayerMP findOnlineByDisguiseName(MinecraftServer server, String name) {
        // Returns the first match in player list order.
        if (name == null || DISGUISES.isEmpty()) {
            return null;
        }

        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            GameProfile disguise = DISGUISES.get(player.func_110124_au());
            if (disguise != null && disguise.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }

        return null;
    }

    /**
     * The player wearing a disguise named {@code name}, or null when nobody
     * does or an undisguised player really has that name.
     */
    public static EntityPlayerMP findWearer(PlayerList list, String name) {
        if (name == null || DISGUISES.isEmpty()) {
            return null;
        }

        // If the player returned for this name is undisguised, the name is theirs and no wearer is
        // reported.
        EntityPlayerMP real = list.func_152612_a(name);
        if (real != null && !DISGUISES.containsKey(real.func_110124_au())) {
            return null;
        }

        // A disguised owner of the name does not stop the search, since someone else may wear it
        // as a disguise.
        for (EntityPlayerMP player : list.func_181057_v()) {
            GameProfile disguise = DISGUISES.get(player.func_110124_au());
            if (disguise != null && disguise.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }

        return null;
    }

    /**
     * Resolves a name the way a command does: a disguise name resolves to its
     * wearer, and a disguised player's real name only resolves for staff.
     */
    public static EntityPlayerMP resolveForCommand(PlayerList list, String name, boolean staff) {
        // Disguise names are checked first. If X is disguised as Y and Y is disguised too, "Y"
        // resolves to X.
        EntityPlayerMP wearer = findWearer(list, name);
        if (wearer != null) {
            return wearer;
        }
        EntityPlayerMP real = list.func_152612_a(name);
        if (real != null && DISGUISES.containsKey(real.func_110124_au())) {
            // Non-staff get null, as if nobody by that name were online.
            return staff ? real : null;
        }
        return real;
    }

    /**
     * Maps the real name of an online, disguised player to their disguise
     * name; any other name is returned unchanged.
     */
    public static String toScoreName(MinecraftServer server, String name) {
        if (name == null || server == null || DISGUISES.isEmpty()) {
            return name;
        }
        // Only online players are mapped. Offline names pass through unchanged.
        EntityPlayerMP real = server.func_184103_al().func_152612_a(name);
        if (real == null) {
            return name;
        }
        GameProfile disguise = DISGUISES.get(real.func_110124_au());
        return disguise != null ? disguise.getName() : name;
    }

    /**
     * Whether a recorded name belongs to a hidden player: shown only by
     * vanished players, the real name of a disguised player, or a vanished
     * name.
     */
    public static boolean isScoreLocked(MinecraftServer server, String name) {
        if (name == null) {
            return false;
        }
        // Without a server only the vanish list can be checked.
        if (server == null) {
            return VanishManager.isVanishedName(name);
        }

        boolean hiddenWearer = false;
        EntityPlayerMP realOwner = null;

        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            // Any visible player showing the name unlocks it, even if a vanished player shows the
            // same name.
            if (getShownName(player).equalsIgnoreCase(name)) {
                if (!VanishManager.isVanished(player)) {
                    return false;
                }
                hiddenWearer = true;
            }
            if (player.func_70005_c_().equalsIgnoreCase(name)) {
                realOwner = player;
            }
        }

        if (hiddenWearer) {
            return true;
        }
        // A disguised player's real name is hidden by the disguise.
        if (realOwner != null && DISGUISES.containsKey(realOwner.func_110124_au())) {
            return true;
        }
        // Last check, covering names of offline players on the vanish list.
        return VanishManager.isVanishedName(name);
    }

    /**
     * Package prefixes of mods that filter names for vanish and disguise
     * themselves.
     */
    private static final String[] DISGUISE_AWARE_PACKAGES = { "cursedflames.bountifulbaubles." };

    /**
     * Whether the current call stack passes through one of those mods.
     */
    public static boolean isCalledFromDisguiseAwareMod() {
        // Builds a full stack trace on every call.
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            String cls = frame.getClassName();
            for (String prefix : DISGUISE_AWARE_PACKAGES) {
                if (cls.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether {@code name} is shown by at least one online player and every
     * online player showing it is vanished.
     */
    public static boolean isShownNameHidden(MinecraftServer server, String name) {
        // Unlike isScoreLocked, a null server is not handled here.
        boolean hiddenWearer = false;
        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            if (getShownName(player).equalsIgnoreCase(name)) {
                if (!VanishManager.isVanished(player)) {
                    return false;
                }
                hiddenWearer = true;
            }
        }
        return hiddenWearer;
    }

    public static boolean isVanishedDisguiseName(String name) {
        if (name == null || DISGUISES.isEmpty()) {
            return false;
        }

        for (Map.Entry<UUID, GameProfile> e : DISGUISES.entrySet()) {
            // Compares exactly, case-sensitive, unlike the ignore-case lookups above.
            if (name.equals(e.getValue().getName()) && VanishManager.isVanished(e.getKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Disguises the player as {@code as}, saves, refreshes how others see them
     * and tells staff.
     */
    public static void disguise(EntityPlayerMP player, GameProfile as) {
        // Replaces any earlier disguise. Saving precedes refresh, and staff are told last.
        DISGUISES.put(player.func_110124_au(), as);
        StateStore.save();
        refresh(player);
        notifyStaff(player, player.func_70005_c_() + " is now disguised as " + as.getName() + ".");
    }

    /** Removes the player's disguise, if they have one. */
    public static void clear(EntityPlayerMP player) {
        // With no disguise this returns without saving, refreshing or notifying.
        if (DISGUISES.remove(player.func_110124_au()) == null) {
            return;
        }
        StateStore.save();
        refresh(player);
        notifyStaff(player, player.func_70005_c_() + " is no longer disguised.");
    }

    /**
     * Re-sends the player's tab list entry to everyone allowed to see them and
     * re-spawns them for every player already tracking them.
     */
    private static void refresh(EntityPlayerMP player) {
        // Recomputes the display name, which posts the NameFormat event handled by
        // DisguiseEventHandler.
        player.refreshDisplayName();
        MinecraftServer server = player.field_70170_p.func_73046_m();
        // Without a server only the display name is updated and no packets are sent.
        if (server == null) {
            return;
        }

        boolean vanished = VanishManager.isVanished(player);
        // Removal must reach each client before the add, so the old entry is dropped and the new
        // profile taken. The reverse order would end with no entry.
        SPacketPlayerListItem remove = new SPacketPlayerListItem(SPacketPlayerListItem.Action.REMOVE_PLAYER, player);
        SPacketPlayerListItem add = new SPacketPlayerListItem(SPacketPlayerListItem.Action.ADD_PLAYER, player);
        for (EntityPlayerMP viewer : server.func_184103_al().func_181057_v()) {
            // Viewers who cannot see a vanished player are not sent their tab entry.
            if (vanished && viewer != player && !VanishManager.canSeeVanished(viewer)) {
                continue;
            }
            viewer.field_71135_a.func_147359_a(remove);
            viewer.field_71135_a.func_147359_a(add);
        }

        // Re-spawn the player for everyone tracking them so the change shows on their body too.
        if (player.field_70170_p instanceof WorldServer) {
            EntityTracker tracker = ((WorldServer) player.field_70170_p).func_73039_n();
            EntityTrackerEntry entry = ((AccessorEntityTracker) tracker).evtarel$getTrackedEntityHashTable()
                    .func_76041_a(player.func_145782_y());
            if (entry != null) {
                // Iterates a copy so the loop is unaffected if the calls below change
                // field_73134_o.
                for (EntityPlayerMP viewer : new ArrayList<>(entry.field_73134_o)) {
                    entry.func_73123_c(viewer);
                    entry.func_73117_b(viewer);
                }
            }
        }
    }

    /**
     * Tells the console and every other online player who can see vanished
     * players.
     */
    private static void notifyStaff(EntityPlayerMP player, String text) {
        MinecraftServer server = player.field_70170_p.func_73046_m();
        if (server == null) {
            return;
        }
        TextComponentString msg = new TextComponentString(TextFormatting.GRAY + "[" + TextFormatting.LIGHT_PURPLE
                + "Disguise" + TextFormatting.GRAY + "] " + text);
        // The console always receives the message, even when no staff are online.
        server.func_145747_a(msg);
        for (EntityPlayerMP viewer : server.func_184103_al().func_181057_v()) {
            // The player the message is about is never sent it, even when they can see vanished
            // players.
            if (viewer != player && VanishManager.canSeeVanished(viewer)) {
                viewer.func_145747_a(msg);
            }
        }
    }

}
