/*
 * Handles the ip-unban command: the single argument is used as an address if KnownIps.looksLikeIp
 * accepts it, otherwise as a player name whose address KnownIps.ipOf supplies. The resolved
 * address goes to Moderation.unbanIp, and one display text, target, is reused in the error, the
 * sender's confirmation and the staff notice. The command name comes from the constructor, while
 * the usage text stays fixed.
 */
package evtarel.command;

import evtarel.moderation.KnownIps;
import evtarel.moderation.Moderation;

import java.util.ArrayList;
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
 * /unbanip <player|ip> - lifts an ip ban. Only UnbanCommand (/unban) can lift
 * a name ban. Usable from the console.
 */
public class UnbanIpCommand extends CommandBase {
    /**
     * Returned by func_71517_b and so passed to both the permission check and
     * Moderation.notifyStaff.
     */
    private final String name;

    public UnbanIpCommand(String name) {
        this.name = name;
    }

    @Override
    public String func_71517_b() {
        return name;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/unbanip <player|ip>";
    }

    @Override
    public int func_82362_a() {
        return 3;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        String ip;
        String target;

        if (KnownIps.looksLikeIp(args[0])) {
            ip = args[0];
            target = ip;
        } else {
            ip = KnownIps.ipOf(args[0]);
            if (ip == null) {
                throw new WrongUsageException("No IP address is known for '" + args[0] + "'. Usage: " + func_71518_a(sender));
            }
            // For a name, the text pairs both, e.g. argument Steve gives "Steve (" + ip + ")", so
            // staff see which address was lifted.
            target = args[0] + " (" + ip + ")";
        }

        String by = Moderation.senderName(sender);

        if (!Moderation.unbanIp(server, ip, by)) {
            throw new CommandException("IP " + target + " is not banned. Usage: " + func_71518_a(sender));
        }

        sender.func_145747_a(Moderation.styled("Ban", "Unbanned IP " + target + "."));
        Moderation.notifyStaff(server, sender, "Ban", by + " unbanned IP " + target + ".", func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length != 1) {
            return Collections.emptyList();
        }

        // Each entry of the iterated list is followed by the names KnownIps.namesOn gives for it,
        // so the one argument completes as either an address or a player name.
        List<String> suggestions = new ArrayList<>();
        for (String ip : server.func_184103_al().func_72363_f().func_152685_a()) {
            suggestions.add(ip);
            suggestions.addAll(KnownIps.namesOn(ip));
        }
        return CommandBase.func_175762_a(args, suggestions);
    }
}
