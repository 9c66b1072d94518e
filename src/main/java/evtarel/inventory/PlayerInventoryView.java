/*
 * Maps a flat slot numbering onto a player's vanilla inventory plus bauble slots, for either an
 * online player or an offline edit record. live passes the player's own inventory and live
 * baubles. offline passes the record's edited inventory and bauble view, and forwards open, close,
 * edit and usability events to OfflineEdits. Every access is translated through vanillaIndex and
 * baubleIndex; a slot neither one maps is locked and reads as empty.
 */
package evtarel.inventory;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

/**
 * A player's main inventory seen as one flat inventory:
 *
 * <pre>
 *  0- 8  hotbar
 *  9-35  main storage
 * 36-39  armor: helmet, chestplate, leggings, boots
 *     40  offhand
 * 41-44  locked
 * 45+    baubles, as many as the player has
 * </pre>
 *
 * Any slot past the baubles is locked.
 */
public class PlayerInventoryView extends ViewInventory {

    private static final int ARMOR_START = 36;
    private static final int OFFHAND = 40;
    private static final int BAUBLE_START = 45;

    /** Armor view slot order: helmet, chestplate, leggings, boots. */
    private static final int[] ARMOR_INDEX = { 39, 38, 37, 36 };
    /**
     * Same order as ARMOR_INDEX; it gives the equipment slot each armor view slot is validated
     * against.
     */
    private static final EntityEquipmentSlot[] ARMOR_TYPE = {
            EntityEquipmentSlot.HEAD, EntityEquipmentSlot.CHEST,
            EntityEquipmentSlot.LEGS, EntityEquipmentSlot.FEET };

    /**
     * The target player's own inventory, or the record's edited copy; every read and write of a
     * vanilla slot goes here.
     */
    private final InventoryPlayer inventory;
    private final BaubleSlots baubles;

    @Nullable
    private final EntityPlayerMP liveTarget;     // armor validation + usability check
    @Nullable
    private final OfflineEdits.Record offlineRecord;

    private PlayerInventoryView(String title, InventoryPlayer inventory, BaubleSlots baubles,
            @Nullable EntityPlayerMP liveTarget, @Nullable OfflineEdits.Record offlineRecord) {
        super(title);
        this.inventory = inventory;
        this.baubles = baubles;
        this.liveTarget = liveTarget;
        this.offlineRecord = offlineRecord;
    }

    public static PlayerInventoryView live(EntityPlayerMP target) {
        return new PlayerInventoryView("Inventory: " + target.func_70005_c_(),
                target.field_71071_by, BaublesCompat.live(target), target, null);
    }

    public static PlayerInventoryView offline(OfflineEdits.Record record) {
        return new PlayerInventoryView("Inventory: " + record.name + " (offline)",
                record.inventory, record.baubleSlots(), null, record);
    }

    /** Vanilla player-inventory index for a view slot, or -1. */
    private static int vanillaIndex(int slot) {
        // For example, view slot 36 (helmet) maps to vanilla 39 and slot 39 (boots) to 36, while
        // 41 to 44 return -1.
        if (slot < ARMOR_START) {
            return slot;
        }
        if (slot < OFFHAND) {
            return ARMOR_INDEX[slot - ARMOR_START];
        }
        if (slot == OFFHAND) {
            return 40; // InventoryPlayer#offHandInventory slot
        }
        return -1;
    }

    private int baubleIndex(int slot) {
        if (slot < BAUBLE_START) {
            return -1;
        }
        int index = slot - BAUBLE_START;
        // With 7 bauble slots, view slots 45 to 51 map to 0 to 6, and slot 52 and beyond are
        // locked.
        return index < baubles.slots() ? index : -1;
    }

    @Override
    protected boolean isLocked(int slot) {
        // Gaps between the groups and anything past the baubles are locked.
        return vanillaIndex(slot) < 0 && baubleIndex(slot) < 0;
    }

    @Override
    protected ItemStack get(int slot) {
        int vanilla = vanillaIndex(slot);
        if (vanilla >= 0) {
            return inventory.func_70301_a(vanilla);
        }
        int bauble = baubleIndex(slot);
        return bauble >= 0 ? baubles.get(bauble) : ItemStack.field_190927_a;
    }

    @Override
    protected void set(int slot, ItemStack stack) {
        if (offlineRecord != null && offlineRecord.closed) {
            return; // the player is online - the offline record takes no edits
        }
        int vanilla = vanillaIndex(slot);
        if (vanilla >= 0) {
            inventory.func_70299_a(vanilla, stack);
            return;
        }
        int bauble = baubleIndex(slot);
        if (bauble >= 0) {
            baubles.set(bauble, stack);
        }
    }

    @Override
    protected boolean isValid(int slot, ItemStack stack) {
        if (offlineRecord != null && offlineRecord.closed) {
            return false;
        }
        // The item itself judges armor fit, with liveTarget, which is null for offline views. If
        // that throws, the check falls back to EntityLiving's slot for the stack.
        if (slot >= ARMOR_START && slot < OFFHAND) {
            EntityEquipmentSlot type = ARMOR_TYPE[slot - ARMOR_START];
            try {
                return stack.func_77973_b().isValidArmor(stack, type, liveTarget);
            } catch (Throwable t) {
                return EntityLiving.func_184640_d(stack) == type;
            }
        }
        int bauble = baubleIndex(slot);
        if (bauble >= 0) {
            return baubles.isValid(bauble, stack);
        }
        return true; // offhand takes anything
    }

    @Override
    protected int limit(int slot) {
        // Armor and bauble slots hold a single item.
        return slot >= ARMOR_START && slot < OFFHAND || baubleIndex(slot) >= 0
                ? 1 : 64;
    }

    @Override
    protected void markTargetDirty() {
        // Offline edits also go through OfflineEdits.changed, which marks the record pending and
        // rewrites the pending file.
        inventory.func_70296_d();
        if (offlineRecord != null) {
            OfflineEdits.changed(offlineRecord);
        }
    }

    @Override
    public boolean func_70300_a(EntityPlayer player) {
        // An offline view closes itself once the record is closed or the target is found online.
        if (offlineRecord != null) {
            return OfflineEdits.isUsable(offlineRecord);
        }
        // The live player must still be connected and be the same entity.
        return !liveTarget.func_193105_t()
                && liveTarget.field_71133_b.func_184103_al()
                        .func_177451_a(liveTarget.func_110124_au()) == liveTarget;
    }

    @Override
    public void func_174889_b(EntityPlayer player) {
        // The viewer count lets OfflineEdits drop an unchanged record when its last view closes.
        if (offlineRecord != null) {
            OfflineEdits.viewerOpened(offlineRecord);
        }
    }

    @Override
    public void func_174886_c(EntityPlayer player) {
        if (offlineRecord != null) {
            OfflineEdits.viewerClosed(offlineRecord, player);
        }
    }

    @Nullable
    public OfflineEdits.Record getOfflineRecord() {
        return offlineRecord;
    }
}
