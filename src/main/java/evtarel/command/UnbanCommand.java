/*
 * Handles /unban: with exactly one argument it asks Moderation to lift the name ban, confirms to
 * the sender and then tells other staff through Moderation.notifyStaff. The level 3 is kept equal
 * in func_82362_a and in the sender check. Tab completion offers the names from the server list
 * read in func_184883_a.
 */
package evtarel.command;

import evtarel.moderation.Moderation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * /unban <player> - lifts a name ban. Only UnbanIpCommand (/unbanip) can lift
 * an ip ban. Usable from the console.
 */
public class UnbanCommand extends CommandBase {
    @Override
    public String func_71517_b() {
        return "unban";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/unban <player>";
    }

    @Override
    public int func_82362_a() {
        return 3;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // Uses the same level 3 and the string from func_71517_b, so the name only has to change
        // in one place.
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        String name = args[0];
        String by = Moderation.senderName(sender);

        // A false result from Moderation.unban is reported as the name not being banned, and then
        // nothing is sent to staff.
        if (!Moderation.unban(server, name, by)) {
            throw new CommandException(name + " is not banned. Usage: " + func_71518_a(sender));
        }

        sender.func_145747_a(Moderation.styled("Ban", "Unbanned " + name + "."));
        Moderation.notifyStaff(server, sender, "Ban", by + " unbanned " + name + ".", func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        //Names on the ban list.
        return args.length == 1 ? CommandBase.func_175762_a(args, Arrays.asList(server.func_184103_al().func_152608_h().func_152685_a())) : Collections.emptyList();
    }
}
