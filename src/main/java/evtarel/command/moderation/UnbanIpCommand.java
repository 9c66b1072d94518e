/*
 * Lifts an IP ban given either a literal address or a player name that SkinCommand.KnownIps can
 * map to an address. The argument becomes an address plus a display text, which are passed with
 * the sender's name to Moderation.unbanIp, then confirmed to the sender and to staff. The command
 * name comes from the constructor, while the usage text stays fixed whatever name is passed in.
 * Tab completion draws on a server list and the names KnownIps ties to each entry.
 */
package evtarel.command.moderation;

import evtarel.command.SkinCommand;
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

/** {@code /unbanip <player|ip>} – lifts an IP ban. */
public class UnbanIpCommand extends CommandBase {

    /**
     * Set once by the constructor and returned as the command name, so the permission check and
     * the staff notice use whatever name was passed in.
     */
    private final String name;

    public UnbanIpCommand(String name) { this.name = name; }

    @Override public String func_71517_b() { return name; }
    @Override public String func_71518_a(ICommandSender sender) { return "/unbanip <player|ip>"; }
    @Override public int func_82362_a() { return 3; }
    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) throw new WrongUsageException(func_71518_a(sender));

        String ip;
        String display;
        // An argument KnownIps accepts as an address is used as is; anything else is treated as a
        // player name and looked up. A name then displays as "name (address)", so staff can see
        // both.
        if (SkinCommand.KnownIps.looksLikeIp(args[0])) {
            ip = args[0];
            display = ip;
        } else {
            ip = SkinCommand.KnownIps.ipOf(args[0]);
            // A null lookup means no address is on record for that name, which is reported as
            // wrong usage before any unban is attempted.
            if (ip == null)
                throw new WrongUsageException("No IP address is known for '" + args[0] + "'. Usage: "
                        + func_71518_a(sender));
            display = args[0] + " (" + ip + ")";
        }

        String by = Moderation.senderName(sender);
        // A false result from Moderation.unbanIp is reported as "not banned", using the same
        // display text as the success messages.
        if (!Moderation.unbanIp(server, ip, by))
            throw new CommandException("IP " + display + " is not banned. Usage: " + func_71518_a(sender));

        sender.func_145747_a(Moderation.styled("Ban", "Unbanned IP " + display + "."));
        Moderation.notifyStaff(server, sender, "Ban", by + " unbanned IP " + display + ".", func_71517_b());
    }

    @Nullable
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        if (args.length != 1) return Collections.emptyList();
        List<String> options = new ArrayList<>();
        // Each entry of this server list is offered together with every name KnownIps associates
        // with it, so completion suggests both forms the execute method accepts.
        for (String banned : server.func_184103_al().func_72363_f().func_152685_a()) {
            options.add(banned);
            options.addAll(SkinCommand.KnownIps.namesOn(banned));
        }
        return CommandBase.func_175762_a(args, options);
    }
}
