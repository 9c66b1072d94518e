/*
 * Bans an IP address from either a literal address or a player name mapped to an address through
 * SkinCommand.KnownIps, under whatever command word the constructor is given. After resolving the
 * address it refuses a player sender's own address, parses the reason and length with
 * BanCommand.ReasonAndTime, calls Moderation.banIp, and reports the names that call returns as
 * disconnected, to both the sender and staff.
 */
package evtarel.command.moderation;

import evtarel.command.KnownPlayers;
import evtarel.command.SkinCommand;
import evtarel.moderation.Moderation;
import evtarel.warn.WarningManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/** IP ban under a configurable command name; targets a player's known IP or an IP directly; {@code [reason] [length]}. */
public class BanIpCommand extends CommandBase {

    private final String name;

    public BanIpCommand(String name) {
        this.name = name;
    }

    @Override
    public String func_71517_b() {
        return this.name;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // The usage text always says /banip, even when the command is registered under another
        // word.
        return "/banip <player|ip> [\"reason\"] [time, e.g. 1d, 2h30min or 1y 2m 3d]";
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
        if (args.length < 1) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }
        // Resolve the target to an IP: a literal IP is used as-is, a name has its address looked up (the online
        // player's address first, otherwise the address known for that name).
        String ip;
        String who;
        // A literal address is banned even if no known player has used it; the name path needs an
        // address on record.
        if (SkinCommand.KnownIps.looksLikeIp(args[0])) {
            ip = args[0];
            who = ip;
        } else {
            EntityPlayerMP online = server.func_184103_al().func_152612_a(args[0]);
            // An online match is asked for its address through the player object, otherwise the
            // address stored for the typed name is used; null from either means no ban.
            ip = online != null ? SkinCommand.KnownIps.ipOf(online) : SkinCommand.KnownIps.ipOf(args[0]);
            if (ip == null) {
                throw new WrongUsageException("No IP address is known for '" + args[0]
                        + "' (a fake player, or they have not joined since IP tracking was added). Usage: " + this.func_71518_a(sender));
            }
            // The label uses the online player's own name when one was found, otherwise the typed
            // text, followed by the address in parentheses.
            who = (online != null ? online.func_70005_c_() : args[0]) + " (" + ip + ")";
        }
        // The self-ban check compares the resolved address string with the sender's own known
        // address; senders that are not players skip it.
        if (sender.func_174793_f() instanceof EntityPlayerMP && ip.equals(SkinCommand.KnownIps.ipOf((EntityPlayerMP) sender.func_174793_f()))) {
            throw new CommandException("You cannot ban your own IP address.");
        }
        BanCommand.ReasonAndTime rt = BanCommand.ReasonAndTime.parse(args, 1, Moderation.DEFAULT_BAN_REASON);
        String byName = Moderation.senderName(sender);
        List<String> kicked = Moderation.banIp(server, ip, rt.reason, rt.durationMillis, byName);
        // Unlike BanCommand, permanence here is decided from the parsed duration alone: 0 or less
        // reads "permanently".
        String length = rt.durationMillis <= 0 ? "permanently" : "for " + WarningManager.formatAge(rt.durationMillis);
        // An empty list from banIp adds no note; two names give " Disconnected: a, b." appended to
        // both messages.
        String kickedNote = kicked.isEmpty() ? "" : " Disconnected: " + String.join(", ", kicked) + ".";
        sender.func_145747_a(Moderation.styled("Ban", "Banned IP " + who + " " + length + ". Reason: " + rt.reason + "." + kickedNote));
        Moderation.notifyStaff(server, sender, "Ban", byName + " banned IP " + who + " " + length + ". Reason: " + rt.reason + "." + kickedNote, this.func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        // Suggestions are player names only; nothing is suggested for typed addresses or for the
        // reason and time.
        return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server)) : Collections.emptyList();
    }
}
