package evtarel.inventory;

import evtarel.EvtaRel;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Optional soft-dependency on Baubles.
 *
 * <p>Like {@link BackpackCompat} this is fully reflective. If Baubles is
 * absent or incompatible, {@code isAvailable()} is false and the bauble slots
 * are simply omitted.
 */
public final class BaublesCompat {

    private static boolean initialised = false;
    private static boolean available = false;

    private static Method getBaublesHandler;   // (EntityPlayer) -> IBaublesItemHandler
    private static Class<?> baubleInterface;   // baubles.api.IBauble
    private static Method onEquipped;          // (ItemStack, EntityLivingBase)
    private static Method onUnequipped;        // (ItemStack, EntityLivingBase)
    private static Method getBaubleType;       // (ItemStack) -> BaubleType
    private static @Nullable Capability<Object> itemCapability; // BaublesCapabilities.CAPABILITY_ITEM_BAUBLE

    private BaublesCompat() { }

    private static void init() {
        // Runs once; a failed lookup leaves the compat unavailable and is not retried.
        if (initialised) return;
        initialised = true;
        if (!Loader.isModLoaded("baubles")) return;

        try {
            Class<?> api = Class.forName("baubles.api.BaublesApi");
            getBaublesHandler = api.getMethod("getBaublesHandler", EntityPlayer.class);

            baubleInterface = Class.forName("baubles.api.IBauble");
            onEquipped = baubleInterface.getMethod("onEquipped", ItemStack.class, EntityLivingBase.class);
            onUnequipped = baubleInterface.getMethod("onUnequipped", ItemStack.class, EntityLivingBase.class);
            getBaubleType = baubleInterface.getMethod("getBaubleType", ItemStack.class);

            // Some items provide IBauble through an item capability instead of
            // implementing the interface.
            try {
                // A missing capability class is not fatal. In that case only items that implement
                // IBauble directly are recognised.
                Class<?> caps = Class.forName("baubles.api.cap.BaublesCapabilities");
                itemCapability = (Capability<Object>) caps.getField("CAPABILITY_ITEM_BAUBLE").get(null);
            } catch (Throwable ignored) {
                itemCapability = null;
            }

            // Availability does not depend on the item capability being found.
            available = true;
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Baubles is installed but its API could not be found - /invsee will not show bauble slots", t);
        }
    }

    private static @Nullable IItemHandlerModifiable handler(EntityPlayer player) {
        init();
        if (!available) return null;
        try {
            // The API method is static, hence the null receiver. A handler that is not modifiable,
            // or any failure, is treated as no bauble slots.
            Object handler = getBaublesHandler.invoke(null, player);
            return handler instanceof IItemHandlerModifiable ? (IItemHandlerModifiable) handler : null;
        } catch (Throwable t) {
            return null;
        }
    }

    static int slots(EntityPlayer player) {
        // The handler is fetched again on every call, so results always reflect the player's
        // current state.
        IItemHandlerModifiable handler = handler(player);
        return handler == null ? 0 : handler.getSlots();
    }

    static ItemStack get(EntityPlayer player, int slot) {
        IItemHandlerModifiable handler = handler(player);
        return handler == null ? ItemStack.field_190927_a : handler.getStackInSlot(slot);
    }

    static boolean isValid(EntityPlayer player, int slot, ItemStack stack) {
        IItemHandlerModifiable handler = handler(player);
        if (handler == null) return false;
        try {
            // The entity-aware check is looked up on the handler's runtime class each call. If it
            // is absent or throws, the plain slot check is used instead.
            Method check = handler.getClass().getMethod("isItemValidForSlot", int.class, ItemStack.class, EntityLivingBase.class);
            return (boolean) check.invoke(handler, slot, stack, player);
        } catch (Throwable t) {
            return handler.isItemValid(slot, stack);
        }
    }

    static void set(EntityPlayer player, int slot, ItemStack stack) {
        IItemHandlerModifiable handler = handler(player);
        if (handler == null) return;

        // The raw setter bypasses the bauble lifecycle - without these calls a
        // bauble that grants an effect or attribute modifier on equip would
        // keep it when taken away (or miss it when put in).
        ItemStack old = handler.getStackInSlot(slot);
        // Order matters here. The old item is unequipped while it still occupies the slot, and the
        // new one is equipped only after it is in place.
        if (!old.func_190926_b()) call(onUnequipped, old, player);
        handler.setStackInSlot(slot, stack);
        if (!stack.func_190926_b()) call(onEquipped, stack, player);
    }

    public static boolean isAvailable() {
        init();
        return available;
    }

    public static BaubleSlots live(EntityPlayer player) {
        if (!isAvailable()) return BaubleSlots.NONE;
        // The returned slots hold only the player. Every call reaches the live handler afresh.
        return new BaubleSlots() {
            @Override public int slots() { return BaublesCompat.slots(player); }
            @Override public ItemStack get(int slot) { return BaublesCompat.get(player, slot); }
            @Override public void set(int slot, ItemStack stack) { BaublesCompat.set(player, slot, stack); }
            @Override public boolean isValid(int slot, ItemStack stack) { return BaublesCompat.isValid(player, slot, stack); }
        };
    }

    /**
     * Whether {@code stack} would be valid for {@code slot} under its own
     * bauble type ({@code BaubleType.hasSlot}), without needing a player's
     * bauble handler.
     */
    static boolean isValidByType(int slot, ItemStack stack) {
        // An empty stack is never valid by type.
        if (!isAvailable() || stack.func_190926_b()) return false;
        try {
            Object bauble = baubleOf(stack);
            if (bauble == null) return false;
            Object type = getBaubleType.invoke(bauble, stack);
            if (type == null) return false;
            // hasSlot is resolved on the type object's runtime class, since that class is not
            // referenced statically.
            Method hasSlot = type.getClass().getMethod("hasSlot", int.class);
            return (boolean) hasSlot.invoke(type, slot);
        } catch (Throwable t) {
            return false;
        }
    }

    /** The stack's {@code IBauble} - as item or capability - or {@code null}. */
    private static @Nullable Object baubleOf(ItemStack stack) {
        // An item implementing IBauble takes precedence over one provided through the item
        // capability.
        if (baubleInterface.isInstance(stack.func_77973_b())) {
            return stack.func_77973_b();
        }
        if (itemCapability != null && stack.hasCapability(itemCapability, null)) {
            return stack.getCapability(itemCapability, null);
        }
        return null;
    }

    /** Invokes a lifecycle callback only when the item really is a bauble. */
    private static void call(Method method, ItemStack stack, EntityPlayer player) {
        try {
            Object bauble = baubleOf(stack);
            // Items that are not baubles get no callback at all.
            if (bauble != null) method.invoke(bauble, stack, player);
        } catch (Throwable t) {
            // A bauble whose handler throws shouldn't take the edit down with it.
            EvtaRel.LOGGER.warn("A bauble's equip/unequip handler failed for " + stack, t);
        }
    }
}
