/* Stand-in for Minecraft 1.12.2's ICommandSender (host interface). */
package net.minecraft.command;

import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;

public interface ICommandSender {
    /** getName */
    String func_70005_c_();

    /** getDisplayName */
    default ITextComponent func_145748_c_() {
        return new TextComponentString(func_70005_c_());
    }

    /** sendMessage */
    default void func_145747_a(ITextComponent component) {
    }

    /** canUseCommand */
    boolean func_70003_b(int permLevel, String commandName);

    /** getCommandSenderEntity */
    default Entity func_174793_f() {
        return null;
    }

    /** getServer */
    MinecraftServer func_184102_h();
}
