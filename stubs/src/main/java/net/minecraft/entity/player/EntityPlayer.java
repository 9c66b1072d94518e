/* Stand-in for Minecraft 1.12.2's EntityPlayer (host class): profile, inventories, open container, the
 * Forge display name and the capabilities mods attach to it (AttachCapabilitiesEvent). */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.inventory.InventoryEnderChest;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.ForgeEventFactory;

public abstract class EntityPlayer extends EntityLivingBase {
    private final GameProfile gameProfile;
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    private final InventoryEnderChest enderChest = new InventoryEnderChest();
    public Container field_71069_bz;
    public Container field_71070_bA;
    private String displayname;
    private boolean sleeping;
    private final Map<ResourceLocation, ICapabilitySerializable<NBTTagCompound>> capabilities;

    protected EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.gameProfile = profile;
        // A profile without an id leaves the id null here, while vanilla falls back to the offline
        // UUID of the name.
        this.entityUniqueID = profile.getId();
        this.field_71069_bz = new ContainerPlayer(field_71071_by, this);
        this.field_71070_bA = field_71069_bz;
        AttachCapabilitiesEvent<Entity> attach = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(attach);
        this.capabilities = attach.getCapabilities();
    }

    /** getGameProfile */
    public GameProfile func_146103_bH() {
        return gameProfile;
    }

    /** getInventoryEnderChest */
    public InventoryEnderChest func_71005_bN() {
        return enderChest;
    }

    /** getOfflineUUID */
    public static UUID func_175147_b(String username) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }

    /** isPlayerFullyAsleep */
    public boolean func_71026_bH() {
        // True as soon as the flag is set, while vanilla also waits for the sleep timer to reach
        // 100 ticks.
        return sleeping;
    }

    /** The stand-in host's part: a player lies down in bed or gets up. */
    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    @Override
    public String func_70005_c_() {
        return gameProfile.getName();
    }

    /** Forge: the display name, formatted through PlayerEvent.NameFormat. */
    public String getDisplayNameString() {
        if (displayname == null) {
            displayname = ForgeEventFactory.getPlayerDisplayName(this, func_70005_c_());
        }
        return displayname;
    }

    /** Forge: formats the display name again. */
    public void refreshDisplayName() {
        displayname = null;
        getDisplayNameString();
    }

    @Override
    public ITextComponent func_145748_c_() {
        // Unstyled here, while vanilla adds team formatting plus click, hover and insertion
        // styling.
        return new TextComponentString(getDisplayNameString());
    }

    /** Forge: the first attached capability that answers for this key. */
    @Override
    public <T> T getCapability(Capability<T> capability, EnumFacing facing) {
        // Forge also answers the item-handler capability from the player's own inventory, but here
        // only attached capabilities answer.
        for (ICapabilitySerializable<NBTTagCompound> attached : capabilities.values()) {
            T found = attached.getCapability(capability, facing);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Forge capabilities kept in player data ("ForgeCaps"), each under the key it was attached with. */
    public void writeForgeCaps(NBTTagCompound nbt) {
        NBTTagCompound caps = new NBTTagCompound();
        for (Map.Entry<ResourceLocation, ICapabilitySerializable<NBTTagCompound>> e : capabilities.entrySet()) {
            caps.func_74782_a(e.getKey().toString(), e.getValue().serializeNBT());
        }
        nbt.func_74782_a("ForgeCaps", caps);
    }

    public void readForgeCaps(NBTTagCompound nbt) {
        NBTTagCompound caps = nbt.func_74775_l("ForgeCaps");
        for (Map.Entry<ResourceLocation, ICapabilitySerializable<NBTTagCompound>> e : capabilities.entrySet()) {
            if (caps.func_150297_b(e.getKey().toString(), 10)) {
                e.getValue().deserializeNBT(caps.func_74775_l(e.getKey().toString()));
            }
        }
    }

    /** Players hold what their inventory holds. */
    @Override
    public ItemStack func_184582_a(EntityEquipmentSlot slot) {
        switch (slot) {
            case MAINHAND: return field_71071_by.func_70448_g();
            case OFFHAND: return field_71071_by.func_70301_a(40);
            default: return field_71071_by.func_70301_a(36 + slot.ordinal() - 2);
        }
    }

    @Override
    public void func_184201_a(EntityEquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND: field_71071_by.func_70299_a(field_71071_by.field_70461_c, stack); break;
            case OFFHAND: field_71071_by.func_70299_a(40, stack); break;
            default: field_71071_by.func_70299_a(36 + slot.ordinal() - 2, stack);
        }
    }

    @Override
    public String typeName() {
        return "player";
    }
}
