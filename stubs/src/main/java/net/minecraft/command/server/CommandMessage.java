/* Stand-in for Minecraft 1.12.2's /tell (host command; aliases msg and w), open to every player. */
package net.minecraft.command.server;

import java.util.Arrays;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;

public class CommandMessage extends CommandBase {
    @Override
    public String func_71517_b() {
        return "tell";
    }

    @Override
    public List<String> func_71514_a() {
        return Arrays.asList("w", "msg");
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/tell <player> <private message ...>";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        EntityPlayerMP player = func_184888_a(server, sender, args[0]);
        if (player == sender) {
            // Vanilla throws the commands.message.sameTarget key here instead of this plain text.
            throw new PlayerNotFoundException("You can't send a private message to yourself!");
        }
        // The message is plain text; vanilla expands selectors in it when the sender is not a
        // player.
        ITextComponent message = new TextComponentString(func_180529_a(args, 1));
        TextComponentTranslation incoming = new TextComponentTranslation("commands.message.display.incoming",
                sender.func_145748_c_(), message);
        TextComponentTranslation outgoing = new TextComponentTranslation("commands.message.display.outgoing",
                player.func_145748_c_(), message);
        incoming.func_150256_b().func_150238_a(TextFormatting.GRAY).func_150217_b(true);
        outgoing.func_150256_b().func_150238_a(TextFormatting.GRAY).func_150217_b(true);
        player.func_145747_a(incoming);
        sender.func_145747_a(outgoing);
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }
}
