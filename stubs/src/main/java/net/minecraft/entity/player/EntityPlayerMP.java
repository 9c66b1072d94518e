/* Stand-in for Minecraft 1.12.2's EntityPlayerMP (host class): a connected player. What it is sent is
 * printed as "[name] text"; permissions come from the op list as in vanilla. */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.IInteractionObject;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class EntityPlayerMP extends EntityPlayer {
    public final MinecraftServer field_71133_b;
    public NetHandlerPlayServer field_71135_a;
    private int currentWindowId;
    private boolean disconnected;

    public EntityPlayerMP(MinecraftServer server, WorldServer world, GameProfile profile) {
        super(world, profile);
        this.field_71133_b = server;
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        field_71133_b.print("[" + func_70005_c_() + "] " + MinecraftServer.render(component));
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        if ("tell".equals(commandName) || "help".equals(commandName) || "me".equals(commandName)
                || "trigger".equals(commandName)) {
            return true;
        }
        return field_71133_b.func_184103_al().func_152596_g(func_146103_bH())
                && field_71133_b.func_184103_al().getOpLevel(func_146103_bH()) >= permLevel;
    }

    /** getServerWorld */
    public WorldServer func_71121_q() {
        return (WorldServer) field_70170_p;
    }

    /** getPlayerIP */
    public String func_71114_r() {
        String address = field_71135_a.field_147371_a.func_74430_c().toString();
        address = address.substring(address.indexOf('/') + 1);
        // Cuts at the last colon, where vanilla cuts at the first, so an IPv6 address keeps
        // everything but the port.
        return address.substring(0, address.lastIndexOf(':'));
    }

    /** hasDisconnected */
    public boolean func_193105_t() {
        return disconnected;
    }

    public void markDisconnected() {
        disconnected = true;
    }

    /** displayGUIChest: opens the inventory's own container when it makes one. */
    public void func_71007_a(IInventory inventory) {
        if (field_71070_bA != field_71069_bz) {
            func_71053_j();
        }
        // Plain inventories open nothing here, while vanilla shows them in a generic chest
        // container.
        if (!(inventory instanceof IInteractionObject)) {
            return;
        }
        currentWindowId = currentWindowId % 100 + 1;
        Container container = ((IInteractionObject) inventory).func_174876_a(field_71071_by, this);
        container.field_75152_c = currentWindowId;
        // No listener is added and no PlayerContainerEvent.Open is posted here, though Forge does
        // both.
        field_71070_bA = container;
        field_71133_b.print("[" + func_70005_c_() + "] >> OpenWindow " + currentWindowId + " \""
                + MinecraftServer.render(inventory.func_145748_c_()) + "\" " + container.describe(this));
    }

    /** closeScreen: the server closes the open window. */
    public void func_71053_j() {
        if (field_71070_bA == field_71069_bz) {
            return;
        }
        field_71133_b.print("[" + func_70005_c_() + "] >> CloseWindow " + field_71070_bA.field_75152_c);
        closeContainer();
    }

    /** closeContainer: the window is gone, whoever closed it. */
    public void closeContainer() {
        Container closing = field_71070_bA;
        closing.func_75134_a(this);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, closing));
        field_71070_bA = field_71069_bz;
    }
}
