package evtarel.inventory;

import evtarel.EvtaRel;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByteArray;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Optional soft-dependency on Wearable Backpacks, accessed through reflection.
 *
 * <p>Everything here is resolved lazily and guarded with {@link Throwable}, so
 * an upstream rename degrades {@code /backsee} rather than stopping EvtaRel
 * from loading.
 */
public final class BackpackCompat {

    /** Capability provider key. */
    public static final String CAP_KEY = "wearablebackpacks:backpack";

    private static boolean initialised = false;
    private static boolean available = false;

    private static @Nullable Capability<Object> capability;
    private static Method getData;     // IBackpack.getData()
    private static Method getType;     // IBackpack.getType()
    private static Class<?> dataItems; // BackpackDataItems
    private static Method getItems;    // dataItems.getItems(World, EntityPlayer)

    private BackpackCompat() { }

    private static void init() {
        // Setting the flag before the lookups means a failed lookup is never retried and leaves
        // the compat unavailable for the rest of the run.
        if (initialised) return;
        initialised = true;
        if (!Loader.isModLoaded("wearablebackpacks")) return;

        try {
            Class<?> iBackpack = Class.forName("net.mcft.copy.backpacks.api.IBackpack");
            // A static field is read, so there is no receiver. The capability stays untyped and is
            // only ever handed back to getCapability.
            capability = (Capability<Object>) iBackpack.getField("CAPABILITY").get(null);
            getData = iBackpack.getMethod("getData");
            getType = iBackpack.getMethod("getType");
            dataItems = Class.forName("net.mcft.copy.backpacks.misc.BackpackDataItems");
            getItems = dataItems.getMethod("getItems", World.class, EntityPlayer.class);
            // Only a null capability can get this far without throwing, so it alone decides
            // availability.
            available = (capability != null);
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Wearable Backpacks is installed but its backpack data could not be found - /backsee will not work", t);
        }
    }

    public static boolean isAvailable() {
        init();
        return available;
    }

    /**
     * A player's worn backpack: the live data object, so the same contents can
     * be shown, edited, and compared by identity later.
     */
    public static final class Worn {
        final Object data;
        public final ItemStackHandler items;

        Worn(Object data, ItemStackHandler items) {
            this.data = data;
            this.items = items;
        }
    }

    /** The player's worn backpack, or {@code null} if none is equipped (or readable). */
    public static @Nullable Worn worn(EntityPlayer player) {
        if (!isAvailable()) return null;
        try {
            Object backpack = player.getCapability(capability, null);
            // An attached capability whose type is null counts as no backpack worn.
            if (backpack == null || getType.invoke(backpack) == null) return null;
            Object data = getData.invoke(backpack);
            // Only BackpackDataItems data has item contents. Any other data kind is treated as no
            // readable backpack.
            if (data == null || !dataItems.isInstance(data)) return null;
            Object items = getItems.invoke(data, player.field_70170_p, player);
            if (!(items instanceof ItemStackHandler)) return null;
            return new Worn(data, (ItemStackHandler) items);
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not read " + player.func_70005_c_() + "'s backpack", t);
            return null;
        }
    }

    /**
     * True while the player is still wearing <em>this</em> backpack. Compares
     * the live backpack data object by identity, which changes when a different
     * backpack is equipped.
     */
    static boolean stillWorn(EntityPlayer player, Worn worn) {
        if (!isAvailable()) return false;
        try {
            Object backpack = player.getCapability(capability, null);
            // This is an identity check, so a different backpack with identical contents still
            // counts as not worn. Any reflective failure also counts as not worn.
            return backpack != null
                && getType.invoke(backpack) != null
                && getData.invoke(backpack) == worn.data;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Builds the worn backpack's contents handler from saved player NBT, with at
     * least one slot and {@code items} deserialised if present. {@code null}
     * when there is no backpack data, or neither items nor a usable size.
     */
    static @Nullable ItemStackHandler fromPlayerNbt(NBTTagCompound playerNbt) {
        NBTTagCompound caps = playerNbt.func_74775_l("ForgeCaps");
        // 10 is the NBT compound tag id. A missing key, or one holding another tag type, means no
        // backpack.
        if (!caps.func_150297_b(CAP_KEY, 10)) return null;
        NBTTagCompound cap = caps.func_74775_l(CAP_KEY);
        if (!cap.func_150297_b("data", 10)) return null;
        NBTTagCompound data = cap.func_74775_l("data");

        int slots = slotCount(data.func_74781_a("size"));
        final ItemStackHandler handler;
        // Saved items always get at least one slot to deserialise into, even when the size is
        // unreadable.
        if (data.func_150297_b("items", 10)) {
            handler = new ItemStackHandler(Math.max(slots, 1));
            handler.deserializeNBT(data.func_74775_l("items"));
        } else if (slots > 0) {
            handler = new ItemStackHandler(slots);
        } else {
            return null;
        }
        return handler;
    }

    /** {@code size} holds the backpack's width and height as two bytes. */
    private static int slotCount(@Nullable NBTBase size) {
        if (size instanceof NBTTagByteArray) {
            byte[] dimensions = ((NBTTagByteArray) size).func_150292_c();
            // The bytes are signed, so the product can be negative. That takes the same paths as
            // 0. Any other tag type or array length also gives 0.
            if (dimensions.length == 2) return dimensions[0] * dimensions[1];
        }
        return 0;
    }
}
