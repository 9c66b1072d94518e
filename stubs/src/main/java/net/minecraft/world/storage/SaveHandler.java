/* Stand-in for Minecraft 1.12.2's SaveHandler (host class): the world folder and player data files,
 * world/playerdata/<uuid>.dat as gzip NBT (position, dimension, Inventory, EnderItems). */
package net.minecraft.world.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class SaveHandler implements ISaveHandler, IPlayerFileData {
    private final File worldDirectory;
    private final File playersDirectory;

    public SaveHandler(File worldDirectory) {
        this.worldDirectory = worldDirectory;
        this.playersDirectory = new File(worldDirectory, "playerdata");
        playersDirectory.mkdirs();
    }

    @Override
    public File func_75765_b() {
        return worldDirectory;
    }

    @Override
    public IPlayerFileData func_75756_e() {
        return this;
    }

    /**
     * Writes only position, dimension, inventories and capabilities, and throws on an IOException;
     * Minecraft saves the player's full NBT through a temporary file and logs a failure.
     */
    @Override
    public void func_75753_a(EntityPlayer player) {
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74780_a("PosX", player.field_70165_t);
        nbt.func_74780_a("PosY", player.field_70163_u);
        nbt.func_74780_a("PosZ", player.field_70161_v);
        nbt.func_74768_a("Dimension", player.field_71093_bK);
        nbt.func_74782_a("Inventory", player.field_71071_by.func_70442_a(new NBTTagList()));
        nbt.func_74782_a("EnderItems", player.func_71005_bN().func_70487_g());
        player.writeForgeCaps(nbt);
        File file = new File(playersDirectory, player.func_110124_au() + ".dat");
        try (OutputStream out = new FileOutputStream(file)) {
            CompressedStreamTools.func_74799_a(nbt, out);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }

    /**
     * Returns the compound without loading it into the player and throws on a read error;
     * Minecraft's version also loads it into the player and only logs a failure.
     */
    @Override
    public NBTTagCompound func_75752_b(EntityPlayer player) {
        File file = new File(playersDirectory, player.func_110124_au() + ".dat");
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return CompressedStreamTools.func_74796_a(in);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    /** Reads the player's saved data into the player; returns the saved dimension (0 when there is none). */
    public int readPlayerData(EntityPlayer player) {
        NBTTagCompound nbt = func_75752_b(player);
        if (nbt == null) {
            return 0;
        }
        player.field_70165_t = nbt.func_74769_h("PosX");
        player.field_70163_u = nbt.func_74769_h("PosY");
        player.field_70161_v = nbt.func_74769_h("PosZ");
        player.field_71071_by.func_70443_b(nbt.func_150295_c("Inventory", 10));
        player.func_71005_bN().func_70486_a(nbt.func_150295_c("EnderItems", 10));
        player.readForgeCaps(nbt);
        return nbt.func_74762_e("Dimension");
    }
}
