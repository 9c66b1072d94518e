package evtarel.inventory;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

/**
 * {@code /backsee} - view another player's Wearable Backpacks contents.
 * Backpacks are shown in pages of 54 slots; slots past the backpack size are
 * locked.
 */
public class BackpackView extends ViewInventory {

    private final ItemStackHandler items;
    private final int offset;

    private final @Nullable EntityPlayerMP liveTarget;
    /** The equipped backpack this view was opened for; edits stop once it changes. */
    private final @Nullable BackpackCompat.Worn worn;
    private final @Nullable OfflineEdits.Record offlineRecord;

    private BackpackView(String title, ItemStackHandler items, int offset,
                         @Nullable EntityPlayerMP liveTarget, @Nullable BackpackCompat.Worn worn,
                         @Nullable OfflineEdits.Record offlineRecord) {
        super(title);
        this.items = items;
        this.offset = offset;
        this.liveTarget = liveTarget;
        this.worn = worn;
        this.offlineRecord = offlineRecord;
    }

    /** Pages needed to show a backpack of {@code slots} slots. */
    public static int pages(int slots) {
        // This is a ceiling division by 54 with a floor of one page, so 0 slots give 1 page, 54
        // give 1 and 60 give 2.
        return Math.max(1, (slots + SIZE - 1) / SIZE);
    }

    public static BackpackView live(EntityPlayerMP target, BackpackCompat.Worn worn, int page) {
        final int pages = pages(worn.items.getSlots());
        // Pages are 1-based, so page 2 starts at slot 54. The page is not range-checked here, and
        // slots past the backpack read as locked.
        return new BackpackView("Backpack: " + target.func_70005_c_() + pageLabel(page, pages),
            worn.items, (page - 1) * SIZE, target, worn, null);
    }

    public static BackpackView offline(OfflineEdits.Record record, int page) {
        final int pages = pages(record.backpack.getSlots());
        return new BackpackView("Backpack: " + record.name + pageLabel(page, pages) + " (offline)",
            record.backpack, (page - 1) * SIZE, null, null, record);
    }

    private static String pageLabel(int page, int pages) {
        return pages > 1 ? " " + page + "/" + pages : "";
    }

    /** Locked when past the backpack, or when the backpack itself has gone. */
    @Override protected boolean isLocked(int slot) {
        // The bound is taken from the handler's current size on every check.
        return offset + slot >= items.getSlots() || !stillValid();
    }

    @Override protected ItemStack get(int slot) {
        return items.getStackInSlot(offset + slot);
    }

    @Override protected void set(int slot, ItemStack stack) {
        // Once the backpack has changed or the record is closed, edits are dropped without notice.
        if (!stillValid()) return;
        items.setStackInSlot(offset + slot, stack);
    }

    @Override protected boolean isValid(int slot, ItemStack stack) {
        return stillValid();
    }

    /**
     * An offline backpack edit stops once its record is closed. A live one stops
     * as soon as its backpack is unequipped or swapped for another, since the
     * underlying backpack data object changes identity.
     */
    private boolean stillValid() {
        if (offlineRecord != null) return !offlineRecord.closed;
        // A live view always has liveTarget set; only the offline view leaves it null.
        return worn != null && BackpackCompat.stillWorn(liveTarget, worn);
    }

    @Override protected void markTargetDirty() {
        if (offlineRecord != null) OfflineEdits.changed(offlineRecord);
    }

    @Override public boolean func_70300_a(EntityPlayer player) {
        if (offlineRecord != null) return OfflineEdits.isUsable(offlineRecord);
        // The lookup must still yield this exact entity object, so a target that reconnects as a
        // new entity makes the view unusable.
        return !liveTarget.func_193105_t()
            && liveTarget.field_71133_b.func_184103_al().func_177451_a(liveTarget.func_110124_au()) == liveTarget
            && stillValid();
    }

    @Override public void func_174889_b(EntityPlayer player) {
        // Opened and closed calls must pair up so the offline record's viewer tracking stays
        // balanced.
        if (offlineRecord != null) OfflineEdits.viewerOpened(offlineRecord);
    }

    @Override public void func_174886_c(EntityPlayer player) {
        if (offlineRecord != null) OfflineEdits.viewerClosed(offlineRecord, player);
    }

    public @Nullable OfflineEdits.Record getOfflineRecord() { return offlineRecord; }
}
