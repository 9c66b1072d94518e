/*
 * Lifts a player ban by name. The command requires exactly one argument, passes it with the
 * sender's name from Moderation.senderName to Moderation.unban, and turns a false result into a
 * "not banned" error. On success the sender gets a styled confirmation and staff are notified
 * through Moderation.notifyStaff. Tab completion offers the entries of a server player-list
 * collection, and only for the first argument.
 */
package evtarel.command.moderation;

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

/** {@code /unban <player>} */
public class UnbanCommand extends CommandBase {

    @Override public String func_71517_b() { return "unban"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/unban <player>"; }
    @Override public int func_82362_a() { return 3; }
    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // The permission check asks for level 3 under the name returned above, matching the level
        // the method just before it returns.
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) throw new WrongUsageException(func_71518_a(sender));

        String by = Moderation.senderName(sender);
        // The confirmation and staff notice below are reached only after Moderation.unban returns
        // true, so a failed unban announces nothing.
        if (!Moderation.unban(server, args[0], by))
            throw new CommandException(args[0] + " is not banned. Usage: " + func_71518_a(sender));

        sender.func_145747_a(Moderation.styled("Ban", "Unbanned " + args[0] + "."));
        Moderation.notifyStaff(server, sender, "Ban", by + " unbanned " + args[0] + ".", func_71517_b());
    }

    @Nullable
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        return args.length == 1
                ? CommandBase.func_175762_a(args, Arrays.asList(server.func_184103_al().func_152608_h().func_152685_a()))
                : Collections.emptyList();
    }
}
