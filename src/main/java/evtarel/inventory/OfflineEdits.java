/*
 * Edits to offline players are kept in a static map of records keyed by UUID. Each record is read
 * from the target's saved player file, and a second copy is kept as the merge baseline. Views call
 * open, viewerOpened, changed and viewerClosed while a record is edited, and every change rewrites
 * the pending-edits file. onLogin closes the record, shuts matching views and queues it in
 * SCHEDULED. tick counts that delay down and calls apply, which writes only slots whose edited
 * stack differs from the baseline. load must run first, because save does nothing while the file
 * is unset.
 */
package evtarel.inventory;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.storage.DataFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.command.CommandException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryEnderChest;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.play.server.SPacketEntityEquipment;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.FixTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Keeps {@code /invsee} edits made to offline players and applies them once
 * the player logs in.
 *
 * <p>The player's saved data is read when the editor opens, and a copy of it
 * is kept as the merge baseline. When the player logs in, open offline views
 * of them are closed and, after {@link #APPLY_DELAY_TICKS} ticks, the edits
 * are merged into the live inventory slot by slot: only slots whose edited
 * contents differ from the baseline are overwritten.</p>
 *
 * <p>Pending edits are persisted to {@code offline-edits.dat} in the data
 * folder, so they survive a restart.</p>
 */
public final class OfflineEdits {

    /**
     * Also used to name the temporary file FILE_NAME + ".tmp", which save writes before moving it
     * over the real one.
     */
    private static final String FILE_NAME = "offline-edits.dat";

    /** One offline player's editable state, and everything needed to merge it. */
    public static final class Record {

        /**
         * Key in both RECORDS and SCHEDULED, and the UUID used to look the player up in the online
         * player list.
         */
        final UUID id;
        public final String name;

        /** The edited contents. Read by the views while open. */
        final InventoryPlayer inventory = new InventoryPlayer(null);
        final InventoryEnderChest ender = new InventoryEnderChest();
        /**
         * Null when the bauble integration is absent or the saved baubles failed to read;
         * baubleSlots then returns NONE and apply skips baubles.
         */
        @Nullable ItemStackHandler baubles;
        /**
         * Null when the backpack integration is absent or reading failed; apply then skips the
         * backpack merge.
         */
        @Nullable public ItemStackHandler backpack;

        /** The contents as first read from the save - the merge baseline. */
        @Nullable InventoryPlayer baseInventory;
        /**
         * When a baseline is null, the merge treats every slot of that group as edited, so it
         * overwrites any live slot that differs.
         */
        @Nullable InventoryEnderChest baseEnder;
        @Nullable ItemStackHandler baseBaubles;
        @Nullable ItemStackHandler baseBackpack;

        /**
         * Set only by changed(). It decides whether viewerClosed keeps the record, whether onLogin
         * schedules it, and whether save persists it.
         */
        boolean changed;
        /** Set once the player logged in; the record then takes no more edits. */
        boolean closed;
        /**
         * Number of open views of this record; viewerClosed clamps it at zero.
         */
        int viewers;

        Record(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Bauble view over the edited copy. */
        BaubleSlots baubleSlots() {
            // The anonymous view reads and writes the edited handler directly, so edits made
            // through it land in the record. Validity is decided only by
            // BaublesCompat.isValidByType with the index and stack.
            ItemStackHandler handler = this.baubles;
            if (handler == null) {
                return BaubleSlots.NONE;
            }
            return new BaubleSlots() {
                @Override
                public int slots() {
                    return handler.getSlots();
                }

                @Override
                public ItemStack get(int index) {
                    return handler.getStackInSlot(index);
                }

                @Override
                public void set(int index, ItemStack stack) {
                    handler.setStackInSlot(index, stack);
                }

                @Override
                public boolean isValid(int index, ItemStack stack) {
                    return BaublesCompat.isValidByType(index, stack);
                }
            };
        }
    }

    /**
     * Insertion order is kept, so save writes records in the order they were registered.
     */
    private static final Map<UUID, Record> RECORDS = new LinkedHashMap<UUID, Record>();
    /**
     * Set by load; while it is null, save writes nothing.
     */
    @Nullable private static File file;
    /**
     * Set by load. While it is null, isUsable skips the online check and viewerClosed does not
     * save the viewer.
     */
    @Nullable private static MinecraftServer server;

    private OfflineEdits() {
    }

    /**
     * The shared edit record of an offline player, so every {@code /invsee}
     * of the same player edits the same data.
     *
     * @throws CommandException if the player has no save on this server or it can't be read
     */
    public static Record open(MinecraftServer server, GameProfile target)
            throws CommandException {
        // An open record is shared. A closed one, whose player has logged in since, is replaced by
        // a fresh read of the save.
        Record existing = RECORDS.get(target.getId());
        if (existing != null && !existing.closed) {
            return existing;
        }

        // The save is expected as <uuid>.dat in a playerdata folder. A missing file fails the
        // command before anything is read or registered.
        File playerFile = new File(new File(server.func_71218_a(0).func_72860_G()
                .func_75765_b(), "playerdata"), target.getId() + ".dat");
        if (!playerFile.isFile()) {
            throw new CommandException(target.getName()
                    + " has no saved player data on this server.");
        }

        NBTTagCompound nbt;
        // The tag is passed through the server's data fixer for player data before any field is
        // read. Any failure becomes a CommandException, and no record is registered.
        try (FileInputStream stream = new FileInputStream(playerFile)) {
            nbt = CompressedStreamTools.func_74796_a(stream);
            nbt = server.getDataFixer().func_188257_a(FixTypes.PLAYER, nbt);
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not read the player file of "
                    + target.getName() + " for /invsee", t);
            throw new CommandException("Could not read " + target.getName()
                    + "'s saved data (details in the server log). Nothing was changed.");
        }

        Record record = new Record(target.getId(), target.getName());
        // The edited copy and the baseline are built as two separate inventories from the same tag
        // lists. The merge therefore has an unedited reference to compare against.
        record.inventory.func_70443_b(nbt.func_150295_c("Inventory", 10));
        record.ender.func_70486_a(nbt.func_150295_c("EnderItems", 10));
        record.baseInventory = new InventoryPlayer(null);
        record.baseInventory.func_70443_b(nbt.func_150295_c("Inventory", 10));
        record.baseEnder = new InventoryEnderChest();
        record.baseEnder.func_70486_a(nbt.func_150295_c("EnderItems", 10));

        if (BaublesCompat.isAvailable()) {
            // Seven bauble slots are assumed. A save without a baubles:container compound leaves
            // both handlers empty, so the baseline is empty too.
            record.baubles = new ItemStackHandler(7);
            record.baseBaubles = new ItemStackHandler(7);
            NBTTagCompound caps = nbt.func_74775_l("ForgeCaps");
            if (caps.func_150297_b("baubles:container", 10)) {
                try {
                    record.baubles.deserializeNBT(caps.func_74775_l("baubles:container"));
                    record.baseBaubles.deserializeNBT(caps.func_74775_l("baubles:container"));
                } catch (Throwable t) {
                    EvtaRel.LOGGER.warn("Could not read " + target.getName()
                            + "'s saved baubles - their bauble slots are hidden", t);
                    // Both handlers are cleared together, so baubleSlots returns NONE and the view
                    // hides the bauble slots.
                    record.baubles = null;
                    record.baseBaubles = null;
                }
            }
        }

        if (BackpackCompat.isAvailable()) {
            try {
                // The backpack is read twice to get separate edited and baseline handlers; a
                // failure clears both.
                record.backpack = BackpackCompat.fromPlayerNbt(nbt);
                record.baseBackpack = BackpackCompat.fromPlayerNbt(nbt);
            } catch (Throwable t) {
                EvtaRel.LOGGER.warn("Could not read " + target.getName()
                        + "'s saved backpack", t);
                record.backpack = null;
                record.baseBackpack = null;
            }
        }

        // Registered only after every read succeeds, replacing any closed record kept under the
        // same id.
        RECORDS.put(record.id, record);
        return record;
    }

    /**
     * A view stays usable only while the record is open and, once load has set the server, while
     * the target is not found among the online players.
     */
    static boolean isUsable(Record record) {
        return !record.closed
                && (server == null || server.func_184103_al().func_177451_a(record.id) == null);
    }

    /**
     * Putting the record back covers the case where an earlier viewerClosed removed it while this
     * view still held the same object.
     */
    static void viewerOpened(Record record) {
        record.viewers++;
        if (!record.closed) {
            // Keep the record registered while it is being viewed
            RECORDS.put(record.id, record);
        }
    }

    static void viewerClosed(Record record, EntityPlayer viewer) {
        // The clamp keeps an extra close from driving the count below zero.
        record.viewers = Math.max(0, record.viewers - 1);
        // An unchanged session leaves no trace - drop it
        if (record.viewers == 0 && !record.changed && !record.closed) {
            RECORDS.remove(record.id);
        }

        // Save the viewer's own player data, which items taken out of the
        // offline inventory may have moved into.
        if (record.changed && viewer instanceof EntityPlayerMP && server != null) {
            try {
                server.func_71218_a(0).func_72860_G().func_75756_e()
                        .func_75753_a(viewer);
            } catch (Throwable t) {
                EvtaRel.LOGGER.warn("Could not save " + viewer.func_70005_c_()
                        + "'s player data after an offline /invsee", t);
            }
        }
    }

    /**
     * Each edit rewrites the whole pending file, so every change is on disk before the next one.
     */
    static void changed(Record record) {
        if (record.closed) {
            return; // the player is online - the record takes no more edits
        }
        record.changed = true;
        RECORDS.put(record.id, record);
        save();
    }

    /** Players whose edits are applied once their remaining ticks run out. */
    private static final Map<UUID, Integer> SCHEDULED = new LinkedHashMap<UUID, Integer>();

    /** Ticks to wait after login before the edits are applied. */
    private static final int APPLY_DELAY_TICKS = 5;

    /**
     * Called when a player logs in. Closes offline views of them and, if they
     * were edited, schedules the edits to be applied a few ticks later.
     */
    public static void onLogin(EntityPlayerMP player) {
        // Only players with a registered record are affected.
        Record record = RECORDS.get(player.func_110124_au());
        if (record == null) {
            return;
        }
        record.closed = true; // no further offline edits

        // Close every offline view of this player and tell the viewer why.
        for (EntityPlayerMP viewer : new ArrayList<EntityPlayerMP>(
                player.field_71133_b.func_184103_al().func_181057_v())) {
            // Views are matched to this exact record object through isFor.
            Container open = viewer.field_71070_bA;
            if (open instanceof ViewContainer
                    && isFor(((ViewContainer) open).getView(), record)) {
                viewer.func_71053_j();
                viewer.func_145747_a(new TextComponentString(TextFormatting.GRAY
                        + record.name + " logged in - your changes are being applied to them and the window was closed."));
            }
        }

        // An unchanged record is dropped and the file rewritten at once. A changed record stays in
        // RECORDS, closed, until tick applies it.
        if (record.changed) {
            SCHEDULED.put(record.id, APPLY_DELAY_TICKS);
        } else {
            RECORDS.remove(record.id);
            save();
        }
    }

    public static void tick(MinecraftServer server) {
        // Fast path for the common case of nothing queued.
        if (SCHEDULED.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Integer>> iterator = SCHEDULED.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // Each call removes one tick. An entry put at 5 holds 4, 3, 2 and 1 after the first
            // four calls, and is applied on the fifth call, when remaining reaches 0.
            int remaining = entry.getValue() - 1;
            if (remaining > 0) {
                entry.setValue(remaining);
                continue;
            }
            // The entry is removed before the lookups, so an entry with no record is dropped
            // rather than retried.
            iterator.remove();

            Record record = RECORDS.get(entry.getKey());
            if (record == null) {
                continue;
            }
            EntityPlayerMP player = server.func_184103_al().func_177451_a(record.id);
            if (player == null) {
                // Logged out again before the delay - hand it back to the
                // normal offline routines.
                record.closed = false;
                // The record stays in RECORDS with changed set and no schedule entry. The next
                // save persists it again, and the next login schedules it again.
                continue;
            }
            // After the merge, the record is removed and the file rewritten, so these edits are
            // not applied a second time.
            apply(player, record);
            RECORDS.remove(record.id);
            save();
        }
    }

    /**
     * Merges the edits into the live player, slot by slot: only slots the
     * editor actually changed are written, every other slot keeps its live
     * contents.
     */
    private static void apply(EntityPlayerMP player, Record record) {
        try {
            // The loop bound is the live inventory's size, and the edited copy and the baseline
            // are read at the same index.
            for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
                applySlot(record.inventory.func_70301_a(slot),
                        record.baseInventory == null ? null : record.baseInventory.func_70301_a(slot),
                        player.field_71071_by.func_70301_a(slot), player.field_71071_by, slot);
            }
            for (int slot = 0; slot < player.func_71005_bN().func_70302_i_(); slot++) {
                applySlot(record.ender.func_70301_a(slot),
                        record.baseEnder == null ? null : record.baseEnder.func_70301_a(slot),
                        player.func_71005_bN().func_70301_a(slot),
                        player.func_71005_bN(), slot);
            }
            if (record.baubles != null) {
                BaubleSlots live = BaublesCompat.live(player);
                // Only slots present in both the live handler and the edited handler are merged;
                // for example, 7 edited slots against 5 live slots merges slots 0 to 4.
                int slots = Math.min(live.slots(), record.baubles.getSlots());
                for (int slot = 0; slot < slots; slot++) {
                    ItemStack wanted = record.baubles.getStackInSlot(slot);
                    // base is null when there is no baseline or the baseline is shorter than this
                    // slot, and the slot then counts as edited.
                    ItemStack base = record.baseBaubles != null
                            && slot < record.baseBaubles.getSlots()
                                    ? record.baseBaubles.getStackInSlot(slot) : null;
                    if (base != null && ItemStack.func_77989_b(wanted, base)) {
                        continue;
                    }
                    // A live slot that already equals the wanted stack is left untouched.
                    if (!ItemStack.func_77989_b(live.get(slot), wanted)) {
                        live.set(slot, wanted.func_77946_l());
                    }
                }
            }

            if (record.backpack != null) {
                applyBackpack(player, record);
            }

            // After the merge, the player's inventory and container are updated and one equipment
            // packet per slot is sent through resendEquipment.
            player.field_71071_by.func_70296_d();
            player.field_71069_bz.func_75142_b();
            resendEquipment(player);
            EvtaRel.LOGGER.info("[Invsee] Applied offline inventory/ender chest/backpack changes to "
                    + player.func_70005_c_());
        } catch (Throwable t) {
            EvtaRel.LOGGER.error("Could not apply offline inventory changes to "
                    + player.func_70005_c_() + " - their inventory was left as it was", t);
        }
    }

    /** Same slot-diff merge into the backpack the player wears now. */
    private static void applyBackpack(EntityPlayerMP player, Record record) {
        BackpackCompat.Worn live = BackpackCompat.worn(player);
        // Edits are dropped when no backpack is worn or its slot count differs from the edited
        // handler.
        if (live == null || live.items.getSlots() != record.backpack.getSlots()) {
            // The player no longer wears a backpack of the same size - the
            // edits are dropped, with a warning if there were any.
            boolean changed = record.baseBackpack == null;
            for (int i = 0; !changed && i < record.backpack.getSlots()
                    && i < record.baseBackpack.getSlots(); i++) {
                changed = !ItemStack.func_77989_b(
                        record.backpack.getStackInSlot(i),
                        record.baseBackpack.getStackInSlot(i));
            }
            if (changed) {
                EvtaRel.LOGGER.warn("[Backsee] " + player.func_70005_c_()
                        + " is no longer wearing the same backpack - the offline backpack changes were not applied");
            }
            return;
        }

        // The slot counts match here, so every index is valid in the live, edited and baseline
        // handlers alike.
        for (int slot = 0; slot < live.items.getSlots(); slot++) {
            ItemStack wanted = record.backpack.getStackInSlot(slot);
            ItemStack base = record.baseBackpack != null
                    && slot < record.baseBackpack.getSlots()
                    ? record.baseBackpack.getStackInSlot(slot) : null;
            if (base != null && ItemStack.func_77989_b(wanted, base)) {
                continue;
            }
            if (!ItemStack.func_77989_b(live.items.getStackInSlot(slot), wanted)) {
                live.items.setStackInSlot(slot, wanted.func_77946_l());
            }
        }
    }

    /**
     * Shared by the inventory and ender chest merges. For example, base 10 stone, edited 5 stone
     * and live 20 stone: the slot was edited and live differs, so live becomes 5 stone. If edited
     * equals base, live stays 20.
     */
    private static void applySlot(ItemStack wanted, @Nullable ItemStack base,
            ItemStack current, IInventory target, int slot) {
        // The editor never changed this slot - the live contents stay.
        if (base != null && ItemStack.func_77989_b(wanted, base)) {
            return;
        }
        if (!ItemStack.func_77989_b(current, wanted)) {
            target.func_70299_a(slot, wanted.func_77946_l());
        }
    }

    private static void resendEquipment(EntityPlayerMP player) {
        // One packet for each value of EntityEquipmentSlot.
        for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
            player.func_71121_q().func_73039_n().func_151247_a(player,
                    new SPacketEntityEquipment(
                            player.func_145782_y(), slot, player.func_184582_a(slot).func_77946_l()));
        }
    }

    /**
     * Matching is by object identity, so a view that holds a replaced record of the same player
     * does not match. Views of other types never match.
     */
    private static boolean isFor(ViewInventory view, Record record) {
        if (view instanceof PlayerInventoryView) {
            return ((PlayerInventoryView) view).getOfflineRecord() == record;
        }
        if (view instanceof EnderChestView) {
            return ((EnderChestView) view).getOfflineRecord() == record;
        }
        if (view instanceof BackpackView) {
            return ((BackpackView) view).getOfflineRecord() == record;
        }
        return false;
    }

    /* Persistence --------------------------------------------------------- */

    public static void load(MinecraftServer server) {
        // RECORDS is cleared before reading, so records from a previous load do not carry over.
        OfflineEdits.server = server;
        RECORDS.clear();
        file = DataFolder.file(server, FILE_NAME);
        if (!file.isFile()) {
            return;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            NBTTagCompound root = CompressedStreamTools.func_74796_a(stream);
            // Each key is a UUID string. A malformed key throws, which ends the load at that
            // point; records read before it stay registered.
            for (String key : root.func_150296_c()) {
                NBTTagCompound tag = root.func_74775_l(key);
                Record record = new Record(UUID.fromString(key), tag.func_74779_i("Name"));
                record.inventory.func_70443_b(tag.func_150295_c("Inventory", 10));
                record.ender.func_70486_a(tag.func_150295_c("EnderItems", 10));
                // NBT tag type 10 is a compound and 9 is a list.
                if (tag.func_150297_b("Baubles", 10)) {
                    record.baubles = new ItemStackHandler(7);
                    record.baubles.deserializeNBT(tag.func_74775_l("Baubles"));
                }
                // A record saved without a base inventory gets none, so every inventory slot
                // counts as edited when it is applied.
                if (tag.func_150297_b("BaseInventory", 9)) {
                    record.baseInventory = new InventoryPlayer(null);
                    record.baseInventory.func_70443_b(tag.func_150295_c("BaseInventory", 10));
                }
                if (tag.func_150297_b("BaseEnderItems", 9)) {
                    record.baseEnder = new InventoryEnderChest();
                    record.baseEnder.func_70486_a(tag.func_150295_c("BaseEnderItems", 10));
                }
                if (tag.func_150297_b("BaseBaubles", 10)) {
                    record.baseBaubles = new ItemStackHandler(7);
                    record.baseBaubles.deserializeNBT(tag.func_74775_l("BaseBaubles"));
                }
                if (tag.func_150297_b("Backpack", 10)) {
                    // deserializeNBT takes the handler's size from the saved tag when the tag
                    // holds one.
                    record.backpack = new ItemStackHandler();
                    record.backpack.deserializeNBT(tag.func_74775_l("Backpack"));
                }
                if (tag.func_150297_b("BaseBackpack", 10)) {
                    record.baseBackpack = new ItemStackHandler();
                    record.baseBackpack.deserializeNBT(tag.func_74775_l("BaseBackpack"));
                }
                // The file holds only pending edits, so every loaded record is changed, open and
                // unscheduled, and is applied at the target's next login.
                record.changed = true;
                RECORDS.put(record.id, record);
            }
            EvtaRel.LOGGER.info("Loaded pending offline inventory edits for "
                    + RECORDS.size() + " player(s).");
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not read " + FILE_NAME
                    + " - pending offline inventory edits were not loaded", t);
        }
    }

    private static void save() {
        // Nothing is written until load has set the file.
        if (file == null) {
            return;
        }
        try {
            NBTTagCompound root = new NBTTagCompound();
            for (Record record : RECORDS.values()) {
                // The && binds tighter than ||. A record is skipped when it is unchanged, or when
                // it is closed with no schedule entry. Closed records still awaiting their delay
                // are written, so a restart in that window keeps them.
                if (!record.changed || record.closed && !SCHEDULED.containsKey(record.id)) {
                    continue; // nothing pending - nothing to persist
                }
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74778_a("Name", record.name);
                tag.func_74782_a("Inventory", record.inventory.func_70442_a(new NBTTagList()));
                tag.func_74782_a("EnderItems", record.ender.func_70487_g());
                if (record.baubles != null) {
                    tag.func_74782_a("Baubles", record.baubles.serializeNBT());
                }
                if (record.baseInventory != null) {
                    tag.func_74782_a("BaseInventory", record.baseInventory.func_70442_a(new NBTTagList()));
                }
                if (record.baseEnder != null) {
                    tag.func_74782_a("BaseEnderItems", record.baseEnder.func_70487_g());
                }
                if (record.baseBaubles != null) {
                    tag.func_74782_a("BaseBaubles", record.baseBaubles.serializeNBT());
                }
                if (record.backpack != null) {
                    tag.func_74782_a("Backpack", record.backpack.serializeNBT());
                }
                if (record.baseBackpack != null) {
                    tag.func_74782_a("BaseBackpack", record.baseBackpack.serializeNBT());
                }
                root.func_74782_a(record.id.toString(), tag);
            }
            // The write goes to a temporary file that is then moved over the real one. A failed
            // write therefore leaves the previous file in place.
            File tmp = new File(file.getParentFile(), FILE_NAME + ".tmp");
            try (FileOutputStream stream = new FileOutputStream(tmp)) {
                CompressedStreamTools.func_74799_a(root, stream);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not write " + FILE_NAME
                    + " - recent offline inventory edits may be lost on restart", t);
        }
    }
}
