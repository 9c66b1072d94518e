/* Stand-in for Minecraft 1.12.2's /me (host command), open to every player. */
package net.minecraft.command.server;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;

public class CommandEmote extends CommandBase {
    @Override
    public String func_71517_b() {
        return "me";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/me <action ...>";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length == 0) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Unlike vanilla, the action is taken as plain text, so selectors in it are never
        // expanded.
        server.func_184103_al().func_148539_a(new TextComponentTranslation("chat.type.emote", sender.func_145748_c_(),
                new TextComponentString(func_180529_a(args, 0))));
    }
}
