package evtarel.vanish;

import com.google.common.base.Predicate;
import com.mojang.authlib.GameProfile;

import evtarel.compat.MorpheusCompat;
import evtarel.disguise.MobDisguiseManager;
import evtarel.mixin.entity.AccessorEntityTracker;
import evtarel.storage.StateStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityTracker;
import net.minecraft.entity.EntityTrackerEntry;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.SPacketPlayerListItem;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;

/**
 * Tracks vanished players and hides them from everyone without evtarel.see.
 */
public final class VanishManager {

    private static final Map<UUID, String> VANISHED = new ConcurrentHashMap<>();
    private static boolean publicChat;
    // The vanished player whose action is currently producing sounds, with a nesting depth.
    private static EntityPlayerMP soundActor;
    private static int soundActorDepth;

    private VanishManager() {
    }

    /**
     * Clears the vanished set, the click trackers and all transient sound state.
     */
    public static void reset() {
        // Nothing is saved here, so the stored state is left as it was.
        VANISHED.clear();
        CONTAINER_CLICKS.clear();
        RECENT_CLICKS.clear();
        resetTransientState();
    }

    /**
     * A copy of the vanished set (UUID to name). Mutating the returned map does nothing.
     */
    public static Map<UUID, String> snapshot() {
        return new HashMap<>(VANISHED);
    }

    /**
     * Adds saved entries to the vanished set. Unlike {@link #vanish}, nobody is notified
     * and no player is touched.
     */
    public static void restore(Map<UUID, String> saved) {
        // Nothing is saved here. Entries with an existing UUID replace the stored name.
        VANISHED.putAll(saved);
    }

    public static boolean isVanished(UUID uuid) {
        return VANISHED.containsKey(uuid);
    }

    public static boolean isVanished(EntityPlayerMP player) {
        return player != null && VANISHED.containsKey(player.func_110124_au());
    }

    /**
     * Name-based lookup for paths where only a username survives. The match is exact and
     * case-sensitive against the stored names.
     */
    public static boolean isVanishedName(String name) {
        // containsValue scans every entry, unlike the UUID lookups.
        return name != null && VANISHED.containsValue(name);
    }

    /**
     * Wraps a target selector so it can never match an untargetable player. A {@code null}
     * original accepts every other player.
     */
    public static Predicate<EntityPlayer> notVanishedAnd(Predicate<EntityPlayer> original) {
        return new Predicate<EntityPlayer>() {
            @Override
            public boolean apply(EntityPlayer player) {
                if (player != null && isUntargetable(player)) {
                    return false;
                }
                // A null player is still handed to the original predicate.
                return original == null || original.apply(player);
            }
        };
    }

    public static boolean isVanishedEntity(Entity entity) {
        return entity instanceof EntityPlayerMP && VANISHED.containsKey(entity.func_110124_au());
    }

    /**
     * Whether the entity is a vanished player, or a player whose body is hidden by a
     * disguise.
     */
    public static boolean isIntangible(Entity entity) {
        if (!(entity instanceof EntityPlayerMP)) {
            return false;
        }
        // The && pairs bind before ||, so this reads as (vanished) or (disguise hides the body).
        // Each half is gated on a cheap emptiness check before the per-entity lookup.
        return !VANISHED.isEmpty() && VANISHED.containsKey(entity.func_110124_au())
                || MobDisguiseManager.hasAny() && MobDisguiseManager.isBodyHidden(entity);
    }

    /**
     * Whether an entity must not be pushed: intangible, or a disguise mob.
     */
    public static boolean isUnpushable(Entity entity) {
        return isIntangible(entity)
                || MobDisguiseManager.hasAny() && MobDisguiseManager.isDisguiseMob(entity);
    }

    /**
     * Whether targeting must ignore the entity; currently the same as intangibility.
     */
    public static boolean isUntargetable(Entity entity) {
        return isIntangible(entity);
    }

    public static void setPublicChat(boolean on) {
        publicChat = on;
    }

    public static boolean isPublicChat() {
        return publicChat;
    }

    /** True when anybody at all is vanished - a cheap gate for per-entity hook checks. */
    public static boolean hasAnyVanished() {
        return !VANISHED.isEmpty();
    }

    public static Set<UUID> getVanished() {
        // A read-only live view that reflects later vanish and unvanish calls, unlike snapshot().
        return Collections.unmodifiableSet(VANISHED.keySet());
    }

    public static boolean canSeeVanished(EntityPlayerMP viewer) {
        return viewer != null && viewer.func_70003_b(2, "evtarel.see");
    }

    public static boolean canSeeVanished(EntityPlayer viewer) {
        return viewer != null && viewer.func_70003_b(2, "evtarel.see");
    }

    public static boolean canSeeVanished(ICommandSender sender) {
        return sender != null && sender.func_70003_b(2, "evtarel.see");
    }

    /**
     * Marks a player who is not connected as vanished, to take effect when they next join.
     *
     * @return true if the state changed
     */
    public static boolean vanishOffline(GameProfile profile) {
        // The profile needs a non-null id and name, because ConcurrentHashMap rejects null keys
        // and values. An already vanished id returns false without saving or notifying.
        if (VANISHED.containsKey(profile.getId())) {
            return false;
        }
        VANISHED.put(profile.getId(), profile.getName());
        StateStore.save();
        notifyStaffText(profile.getName() + " (offline) will be vanished when they next join.");
        return true;
    }

    /**
     * Clears an offline vanished entry by UUID.
     *
     * @return true if the state changed
     */
    public static boolean unvanishOffline(UUID playerId, String name) {
        // A null id throws, for the same map reason. The name is used only in the message.
        if (VANISHED.remove(playerId) == null) {
            return false;
        }
        StateStore.save();
        notifyStaffText(name + " (offline) will be visible when they next join.");
        return true;
    }

    /**
     * Text form of {@link #notifyStaff}, for offline actions where there is no player
     * object to name.
     */
    private static void notifyStaffText(String text) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        // With no server the entry is already saved, only the staff message is skipped.
        if (server == null) {
            return;
        }
        TextComponentString msg = new TextComponentString(
                TextFormatting.GRAY + "[" + TextFormatting.LIGHT_PURPLE + "Vanish"
                        + TextFormatting.GRAY + "] " + text);
        for (EntityPlayerMP viewer : server.func_184103_al().func_181057_v()) {
            if (canSeeVanished(viewer)) {
                viewer.func_145747_a(msg);
            }
        }
    }

    /** @return true if the toggle left the player vanished */
    public static boolean toggleVanish(EntityPlayerMP player) {
        if (isVanished(player)) {
            unvanish(player);
            return false;
        }
        vanish(player);
        return true;
    }

    /**
     * Closes the open container, if it is not the player's own inventory window.
     */
    private static void closeOpenContainer(EntityPlayerMP player) {
        // The player's own inventory window counts as nothing open, so it is left as is.
        if (player.field_71070_bA == null || player.field_71070_bA == player.field_71069_bz) {
            return;
        }
        player.func_71053_j();
    }

    /**
     * Opens a sound-actor scope; only the outermost call decides whether the player is
     * recorded, and only if they are vanished.
     */
    public static void pushSoundActor(EntityPlayerMP player) {
        // Only the outermost push records an actor; nested pushes only count depth. If the outer
        // player is not vanished, the slot stays null for the whole nest, even when an inner push
        // names a vanished player.
        if (soundActorDepth++ == 0) {
            soundActor = isVanished(player) ? player : null;
        }
    }

    public static void popSoundActor() {
        // Guards against an unbalanced pop. Without it the depth would go negative and the next
        // push would no longer count as outermost.
        if (soundActorDepth > 0 && --soundActorDepth == 0) {
            soundActor = null;
        }
    }

    /**
     * Clears the sound-actor scope and every silent scope.
     */
    public static void resetTransientState() {
        soundActor = null;
        soundActorDepth = 0;
        // Also lifts any suspension, so the next scope starts silent.
        Arrays.fill(SILENT_SCOPES, null);
        silentSuspended = 0;
    }

    // -- silent scopes --

    // One slot per scope kind, holding the vanished player whose container open or close
    // is in progress, or null.
    public static final int SCOPE_OPEN = 0;
    public static final int SCOPE_FML_OPEN = 1;
    public static final int SCOPE_CLOSE = 2;
    private static final EntityPlayerMP[] SILENT_SCOPES = new EntityPlayerMP[3];
    // While above zero, no slot counts as silent.
    private static int silentSuspended;

    /**
     * scope must be SCOPE_OPEN, SCOPE_FML_OPEN or SCOPE_CLOSE; other values throw. A second enter
     * of the same kind replaces the slot, and a non-vanished player clears it.
     */
    public static void enterSilentScope(int scope, EntityPlayer player) {
        SILENT_SCOPES[scope] = player instanceof EntityPlayerMP && isVanished((EntityPlayerMP) player)
                ? (EntityPlayerMP) player : null;
    }

    public static void exitSilentScope(int scope) {
        SILENT_SCOPES[scope] = null;
    }

    public static boolean isSilentContainerUser(EntityPlayerMP player) {
        // Players are matched by identity. Any suspension at all disables every slot.
        return silentSuspended == 0
                && (SILENT_SCOPES[SCOPE_OPEN] == player || SILENT_SCOPES[SCOPE_FML_OPEN] == player
                    || SILENT_SCOPES[SCOPE_CLOSE] == player);
    }

    /**
     * Brackets a region that lives inside a scope but must not be treated as silent.
     */
    public static void suspendSilentScopes() {
        silentSuspended++;
    }

    public static void resumeSilentScopes() {
        // Extra resumes are ignored, so the counter never goes below zero.
        if (silentSuspended > 0) {
            silentSuspended--;
        }
    }

    /**
     * The current sound actor, if it is in this world and still vanished.
     */
    public static EntityPlayerMP getSoundActor(World world) {
        EntityPlayerMP actor = soundActor;
        // Re-checked on read because the recorded actor may have changed world or unvanished while
        // the scope is still open.
        return actor != null && actor.field_70170_p == world && isVanished(actor) ? actor : null;
    }

    /**
     * Which vanished player, if any, should be treated as making a shared event.
     *
     * <p>Three sources: the {@code except} argument, the current sound actor, and a
     * vanished player standing on the event's position.
     *
     * <p>Everything early-outs on {@link #hasAnyVanished()}, so the common case with no
     * vanished players costs one empty-collection check.
     */
    public static EntityPlayerMP findVanishedSource(World world, EntityPlayer except, double x, double y, double z) {
        if (!hasAnyVanished()) {
            return null;
        }
        if (except instanceof EntityPlayerMP && isVanished((EntityPlayerMP) except)) {
            return (EntityPlayerMP) except;
        }
        EntityPlayerMP actor = getSoundActor(world);
        if (actor != null) {
            return actor;
        }
        for (EntityPlayer p : world.field_73010_i) {
            if (p instanceof EntityPlayerMP && isVanished((EntityPlayerMP) p)
                    // Squared distance; only a player standing on the event's position counts.
                    && p.func_70092_e(x, y, z) < 1.0e-4) {
                return (EntityPlayerMP) p;
            }
        }
        return null;
    }

    /**
     * Delivers to the source and everyone who can see vanished within {@code radius},
     * skipping {@code except}.
     */
    public static void sendToPermitted(EntityPlayerMP source, EntityPlayer except, double x, double y, double z, double radius, Packet<?> packet) {
        for (EntityPlayer p : source.field_70170_p.field_73010_i) {
            if (p instanceof EntityPlayerMP && p != except) {
                EntityPlayerMP viewer = (EntityPlayerMP) p;
                if (viewer != source && !canSeeVanished(viewer)) {
                    continue;
                }
                // Compared squared, so radius 16 admits squared distances below 256.
                if (viewer.func_70092_e(x, y, z) < radius * radius) {
                    viewer.field_71135_a.func_147359_a(packet);
                }
            }
        }
    }

    // -- Container-click sound tracking --

    private static final class ContainerClick {
        final int dimension;
        final BlockPos pos;
        final long clickTime;
        // Far in the past, without overflowing in now - closeTime.
        long closeTime = Long.MIN_VALUE / 2;

        ContainerClick(int dimension, BlockPos pos, long clickTime) {
            this.dimension = dimension;
            this.pos = pos;
            this.clickTime = clickTime;
        }
    }

    /** The last clicked tile-entity block per player. */
    private static final Map<UUID, ContainerClick> CONTAINER_CLICKS = new ConcurrentHashMap<>();

    /**
     * 40 ticks is two seconds at the normal 20 ticks per second.
     */
    private static final long CONTAINER_SOUND_WINDOW = 40; // ~2 seconds

    private static final long BLOCK_CLICK_WINDOW = 40;

    private static final int MAX_RECENT_CLICKS = 64;
    private static final class BlockClick {
        final UUID owner; final int dimension; final BlockPos pos; final long time;
        BlockClick(UUID owner, int dimension, BlockPos pos, long time) {
            this.owner = owner; this.dimension = dimension; this.pos = pos; this.time = time;
        }
    }
    /** Recent block clicks, oldest first; copy-on-write so entries can be removed while iterating. */
    private static final List<BlockClick> RECENT_CLICKS = new CopyOnWriteArrayList<>();

    public static void markBlockClick(EntityPlayerMP player, BlockPos pos) {
        BlockPos fixed = pos.func_185334_h();
        int dimension = player.field_70170_p.field_73011_w.getDimension();
        long now = player.field_70170_p.func_82737_E();
        // Keeps the list at MAX_RECENT_CLICKS by evicting the oldest entries before appending.
        while (RECENT_CLICKS.size() >= MAX_RECENT_CLICKS) {
            RECENT_CLICKS.remove(0);
        }
        RECENT_CLICKS.add(new BlockClick(player.func_110124_au(), dimension, fixed, now));
        // Every click goes into RECENT_CLICKS, but only blocks with a tile entity replace the
        // player's container click.
        if (player.field_70170_p.func_175625_s(fixed) != null) {
            CONTAINER_CLICKS.put(player.func_110124_au(), new ContainerClick(dimension, fixed, now));
        }
    }

    /**
     * Routes a block or record sound at a block a vanished player just clicked only to
     * that player and staff. Expired clicks are dropped on the way.
     *
     * @return true if the sound was handled here
     */
    public static boolean muteRecentClickSound(World world, EntityPlayer except, SoundCategory category, double x,
            double y, double z, double radius, Packet<?> packet) {
        if (RECENT_CLICKS.isEmpty() || category != SoundCategory.BLOCKS && category != SoundCategory.RECORDS) {
            return false;
        }
        int dimension = world.field_73011_w.getDimension();
        long now = world.func_82737_E();
        for (BlockClick click : RECENT_CLICKS) {
            if (click.dimension != dimension) {
                continue;
            }
            // Clicks stamped later than now, for example after the world time was set back, fall
            // through to removal like expired ones. Example: a click at tick 100 still matches a
            // sound at 140, but not at 141.
            if (now >= click.time && now - click.time <= BLOCK_CLICK_WINDOW) {
                // The negated comparison also lets a NaN distance through.
                if (isVanished(click.owner) && !(click.pos.func_177957_d(x, y, z) > 0.01)) {
                    // The owner may be null when they are not in this world. Then only players who
                    // can see vanished receive the sound.
                    sendToOwnerAndStaff(world, world.func_152378_a(click.owner), except, x, y, z, radius, packet);
                    // The first matching click wins. True tells the caller not to broadcast the
                    // sound itself.
                    return true;
                }
                continue;
            }
            // The loop keeps walking its own snapshot, so removing the current entry here does not
            // disturb it.
            RECENT_CLICKS.remove(click);
        }
        return false;
    }

    private static void sendToOwnerAndStaff(World world, EntityPlayer owner, EntityPlayer except, double x, double y,
            double z, double radius, Packet<?> packet) {
        for (EntityPlayer p : world.field_73010_i) {
            if (p instanceof EntityPlayerMP && p != except) {
                EntityPlayerMP viewer = (EntityPlayerMP) p;
                if (viewer != owner && !canSeeVanished(viewer)) {
                    continue;
                }
                if (viewer.func_70092_e(x, y, z) < radius * radius) {
                    viewer.field_71135_a.func_147359_a(packet);
                }
            }
        }
    }

    public static void markContainerClosed(EntityPlayerMP player) {
        ContainerClick click = CONTAINER_CLICKS.get(player.func_110124_au());
        if (click != null) {
            click.closeTime = player.field_70170_p.func_82737_E();
        }
    }

    /** Chest, ender chest and shulker box open/close sounds. */
    public static boolean isContainerSound(SoundEvent sound) {
        return sound == SoundEvents.field_187657_V || sound == SoundEvents.field_187651_T
                || sound == SoundEvents.field_187520_aJ || sound == SoundEvents.field_187519_aI
                || sound == SoundEvents.field_191262_fB || sound == SoundEvents.field_191261_fA;
    }

    /**
     * Routes a container sound near a vanished player's container only to that player and
     * staff, while the container is open or shortly after it was clicked or closed.
     *
     * @return true if the sound was handled here
     */
    public static boolean muteContainerSound(World world, EntityPlayer except, double x, double y, double z,
            double radius, Packet<?> packet) {
        if (CONTAINER_CLICKS.isEmpty()) {
            return false;
        }
        int dimension = world.field_73011_w.getDimension();
        long now = world.func_82737_E();
        for (Map.Entry<UUID, ContainerClick> e : CONTAINER_CLICKS.entrySet()) {
            ContainerClick click = e.getValue();
            // A stale entry left by a player who is no longer vanished is skipped here rather than
            // removed. Entries go away only on unvanish or reset.
            if (click.dimension == dimension && isVanished(e.getKey()) && !(click.pos.func_177957_d(x, y, z) > 2.25)) {
                EntityPlayer owner = world.func_152378_a(e.getKey());
                // An owner who is not in this world counts as having closed the container, so only
                // the time windows decide.
                boolean stillOpen = owner != null && owner.field_71070_bA != owner.field_71069_bz;
                // Math.abs also accepts timestamps slightly in the future. Example: a click at
                // tick 1000 mutes container sounds from tick 960 through 1040; at tick 1041 the
                // sound goes out normally unless the container is still open or was closed within
                // 40 ticks.
                if (!stillOpen && Math.abs(now - click.clickTime) > CONTAINER_SOUND_WINDOW
                        && Math.abs(now - click.closeTime) > CONTAINER_SOUND_WINDOW) {
                    continue;
                }
                sendToOwnerAndStaff(world, owner, except, x, y, z, radius, packet);
                return true;
            }
        }
        return false;
    }

    /** Destroys and re-spawns the player for everyone currently tracking them. */
    private static void respawnForCurrentViewers(EntityPlayerMP player) {
        EntityTrackerEntry entry = getTrackerEntry(player);
        if (entry == null) {
            return;
        }
        // Iterates over a copy because the two calls below may change the tracked set. Each viewer
        // is destroyed first, then spawned again.
        for (EntityPlayerMP viewer : new ArrayList<>(entry.field_73134_o)) {
            entry.func_73123_c(viewer);
            entry.func_73117_b(viewer);
        }
    }

    private static EntityTrackerEntry getTrackerEntry(EntityPlayerMP player) {
        if (!(player.field_70170_p instanceof WorldServer)) {
            return null;
        }
        EntityTracker tracker = ((WorldServer) player.field_70170_p).func_73039_n();
        return ((AccessorEntityTracker) tracker).evtarel$getTrackedEntityHashTable()
                .func_76041_a(player.func_145782_y());
    }

    public static void vanish(EntityPlayerMP player) {
        if (isVanished(player)) {
            return;
        }
        // The container is closed before the state flips. On vanish the close runs while the
        // player is still visible; on unvanish it runs while they are still vanished.
        closeOpenContainer(player);
        VANISHED.put(player.func_110124_au(), player.func_70005_c_());
        StateStore.save();
        player.func_82142_c(player.func_70644_a(MobEffects.field_76441_p));
        player.field_70156_m = false;
        MinecraftServer server = player.field_70170_p.func_73046_m();
        // With no server, the player is already marked vanished and saved, but no tab, tracker or
        // chat update is sent.
        if (server == null) {
            return;
        }
        PlayerList playerList = server.func_184103_al();
        // Drop from the tab list of everyone who cannot see vanished.
        SPacketPlayerListItem removePacket = new SPacketPlayerListItem(SPacketPlayerListItem.Action.REMOVE_PLAYER,
                new EntityPlayerMP[]{player});
        for (EntityPlayerMP viewer : playerList.func_181057_v()) {
            if (viewer != player && !canSeeVanished(viewer)) {
                viewer.field_71135_a.func_147359_a(removePacket);
            }
        }
        // Untrack the body for those viewers, then refresh it for the staff who remain.
        EntityTrackerEntry entry = getTrackerEntry(player);
        if (entry != null) {
            for (EntityPlayerMP viewer : new ArrayList<>(entry.field_73134_o)) {
                if (!canSeeVanished(viewer)) {
                    entry.func_73123_c(viewer);
                }
            }
        }
        respawnForCurrentViewers(player);
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "You are now vanished."));
        notifyStaff(player, playerList, true);
        MorpheusCompat.onVanish(player);
    }

    public static void unvanish(EntityPlayerMP player) {
        if (!isVanished(player)) {
            return;
        }
        closeOpenContainer(player);
        VANISHED.remove(player.func_110124_au());
        StateStore.save();
        // Drops the container click so the now-visible player's container sounds are no longer
        // rerouted.
        CONTAINER_CLICKS.remove(player.func_110124_au());
        player.func_82142_c(player.func_70644_a(MobEffects.field_76441_p));
        player.field_70156_m = true;
        MinecraftServer server = player.field_70170_p.func_73046_m();
        if (server == null) {
            return;
        }
        PlayerList playerList = server.func_184103_al();
        // The tab entry is restored before the body is spawned again, since a client looks up a
        // spawned player in its tab list.
        SPacketPlayerListItem addPacket = new SPacketPlayerListItem(SPacketPlayerListItem.Action.ADD_PLAYER,
                new EntityPlayerMP[]{player});
        for (EntityPlayerMP viewer : playerList.func_181057_v()) {
            if (viewer != player && !canSeeVanished(viewer)) {
                viewer.field_71135_a.func_147359_a(addPacket);
            }
        }
        // Current viewers are staff only at this point, so they get a fresh body. Everyone else is
        // offered tracking below.
        respawnForCurrentViewers(player);
        // Let every other player's tracker pick the body up again.
        EntityTrackerEntry entry = getTrackerEntry(player);
        if (entry != null) {
            for (EntityPlayerMP viewer : playerList.func_181057_v()) {
                if (viewer != player) {
                    entry.func_73117_b(viewer);
                }
            }
        }
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "You are no longer vanished."));
        notifyStaff(player, playerList, false);
        MorpheusCompat.onUnvanish(player);
    }

    /** Re-hides an already vanished player from the tab list of those who cannot see vanished. */
    public static void reapplyIfVanished(EntityPlayerMP player) {
        // Touches only the tab list and the flag below. It sends no tracker updates, no messages
        // and no save.
        if (!isVanished(player)) {
            return;
        }
        player.field_70156_m = false;
        MinecraftServer server = player.field_70170_p.func_73046_m();
        if (server == null) {
            return;
        }
        PlayerList playerList = server.func_184103_al();
        SPacketPlayerListItem removePacket = new SPacketPlayerListItem(SPacketPlayerListItem.Action.REMOVE_PLAYER,
                new EntityPlayerMP[]{player});
        for (EntityPlayerMP viewer : playerList.func_181057_v()) {
            if (viewer != player && !canSeeVanished(viewer)) {
                viewer.field_71135_a.func_147359_a(removePacket);
            }
        }
    }

    /** Removes every vanished player from a joining player's tab list, unless they can see vanished. */
    public static void sendFilteredTabListOnJoin(EntityPlayerMP joining) {
        MinecraftServer server = joining.field_70170_p.func_73046_m();
        // Players with evtarel.see keep their full tab list. With nobody vanished, no work is
        // done at all.
        if (server == null || !hasAnyVanished() || canSeeVanished(joining)) {
            return;
        }
        PlayerList playerList = server.func_184103_al();
        for (EntityPlayerMP other : playerList.func_181057_v()) {
            if (other != joining && isVanished(other)) {
                joining.field_71135_a.func_147359_a(new SPacketPlayerListItem(SPacketPlayerListItem.Action.REMOVE_PLAYER,
                        new EntityPlayerMP[]{other}));
            }
        }
    }

    public static ITextComponent withStaffPrefix(ITextComponent message) {
        TextComponentString open = new TextComponentString("[");
        open.func_150256_b().func_150238_a(TextFormatting.GRAY);
        TextComponentString word = new TextComponentString("Vanish");
        word.func_150256_b().func_150238_a(TextFormatting.LIGHT_PURPLE);
        TextComponentString close = new TextComponentString("] ");
        close.func_150256_b().func_150238_a(TextFormatting.GRAY);
        // The pieces hang off an empty root, so each piece keeps its own colour and the message
        // picks up none of them.
        return new TextComponentString("").func_150257_a(open).func_150257_a(word).func_150257_a(close)
                .func_150257_a(message);
    }

    /** Sends a prefixed message to the console, the player and everyone who can see vanished. */
    public static void sendToSelfAndStaff(EntityPlayerMP player, ITextComponent msg) {
        MinecraftServer server = player.field_70170_p.func_73046_m();
        if (server == null) {
            return;
        }
        msg = withStaffPrefix(msg);
        // The console receives it too.
        server.func_145747_a(msg);
        for (EntityPlayerMP viewer : server.func_184103_al().func_181057_v()) {
            // The player always gets the message, even without evtarel.see.
            if (viewer != player && !canSeeVanished(viewer)) {
                continue;
            }
            viewer.func_145747_a(msg);
        }
    }

    private static void notifyStaff(EntityPlayerMP player, PlayerList playerList, boolean vanished) {
        TextComponentString msg = new TextComponentString(TextFormatting.GRAY + "[" + TextFormatting.LIGHT_PURPLE
                + "Vanish" + TextFormatting.GRAY + "] " + player.func_70005_c_()
                + (vanished ? " has vanished." : " is now visible."));
        for (EntityPlayerMP viewer : playerList.func_181057_v()) {
            if (viewer != player && canSeeVanished(viewer)) {
                viewer.func_145747_a(msg);
            }
        }
    }
}
