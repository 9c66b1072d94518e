/*
 * Shows a player's ender chest through the shared view inventory, backed either by an online
 * player's live chest or by an offline edit record. Reads and writes go straight to the
 * InventoryEnderChest. An offline view refuses writes once its record is closed, and reports
 * changes and viewer open/close to OfflineEdits.
 */
package evtarel.inventory;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.InventoryEnderChest;
import net.minecraft.item.ItemStack;

/**
 * {@code /endersee} - view a player's ender chest. The ender chest has 27
 * slots; any further slots of the view are locked.
 */
public class EnderChestView extends ViewInventory {

    private static final int ENDER_SIZE = 27;

    private final InventoryEnderChest ender;

    private final @Nullable EntityPlayerMP liveTarget;
    private final @Nullable OfflineEdits.Record offlineRecord;

    private EnderChestView(String title, InventoryEnderChest ender,
                           @Nullable EntityPlayerMP liveTarget, @Nullable OfflineEdits.Record offlineRecord) {
        super(title);
        this.ender = ender;
        this.liveTarget = liveTarget;
        this.offlineRecord = offlineRecord;
    }

    public static EnderChestView live(EntityPlayerMP target) {
        return new EnderChestView("Ender Chest: " + target.func_70005_c_(), target.func_71005_bN(), target, null);
    }

    public static EnderChestView offline(OfflineEdits.Record record) {
        return new EnderChestView("Ender Chest: " + record.name + " (offline)", record.ender, null, record);
    }

    /**
     * Only indices 0 to 26 map to chest slots; slot 27 and beyond are locked.
     */
    @Override protected boolean isLocked(int slot) { return slot >= ENDER_SIZE; }

    @Override protected ItemStack get(int slot) { return ender.func_70301_a(slot); }

    @Override protected void set(int slot, ItemStack stack) {
        // A closed offline record silently drops the write, so edits made after closing never
        // reach the record's chest.
        if (offlineRecord != null && offlineRecord.closed) return;
        ender.func_70299_a(slot, stack);
    }

    @Override protected boolean isValid(int slot, ItemStack stack) {
        return offlineRecord == null || !offlineRecord.closed;
    }

    @Override protected void markTargetDirty() {
        // The chest is marked dirty first, then an offline record is told it changed.
        ender.func_70296_d();
        if (offlineRecord != null) OfflineEdits.changed(offlineRecord);
    }

    /**
     * A live view stays usable only while the server's player list still returns this exact entity
     * for the UUID. A relogged player gets a new entity, which fails the identity check.
     */
    @Override public boolean func_70300_a(EntityPlayer player) {
        if (offlineRecord != null) return OfflineEdits.isUsable(offlineRecord);
        return !liveTarget.func_193105_t()
            && liveTarget.field_71133_b.func_184103_al().func_177451_a(liveTarget.func_110124_au()) == liveTarget;
    }

    @Override public void func_174889_b(EntityPlayer player) {
        if (offlineRecord != null) OfflineEdits.viewerOpened(offlineRecord);
    }

    @Override public void func_174886_c(EntityPlayer player) {
        if (offlineRecord != null) OfflineEdits.viewerClosed(offlineRecord, player);
    }

    public @Nullable OfflineEdits.Record getOfflineRecord() { return offlineRecord; }
}
