/*
 * Bans an IP address, given either directly or as a player name whose IP is then looked up, so an
 * offline player can be banned by address. Once an IP is known, the sender's own IP is refused and
 * the rest of the arguments go through BanCommand.ReasonAndTime. Moderation.banIp returns the
 * names it disconnected, and these are added to both the sender's confirmation and the staff
 * notice.
 */
package evtarel.command;

import evtarel.moderation.KnownIps;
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

/**
 * /banip - bans an IP address and reports anyone disconnected by it.
 *
 * Accepts an IP directly, or a player name - in which case the IP known for
 * that player is used, so an offline player can be IP-banned without knowing
 * their address.
 */
public class BanIpCommand extends CommandBase {
	/**
	 * The command name comes from the constructor rather than being fixed. It is also the key
	 * passed to the permission check and to the staff notice.
	 */
	private final String name;

	public BanIpCommand(String name) {
		this.name = name;
	}

	@Override
	public String func_71517_b() {
		return name;
	}

	@Override
	public String func_71518_a(ICommandSender sender) {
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
		if (args.length < 1)
			throw new WrongUsageException(func_71518_a(sender));

		String ip;
		String who;

		// Text that looks like an IP is used as given, and the message shows only the IP.
		if (KnownIps.looksLikeIp(args[0])) {
			ip = args[0];
			who = ip;
		} else {
			EntityPlayerMP online = server.func_184103_al().func_152612_a(args[0]);
			// An online player's IP is preferred; otherwise the IP recorded for the typed name is
			// used.
			ip = online != null ? KnownIps.ipOf(online) : KnownIps.ipOf(args[0]);

			if (ip == null)
				throw new WrongUsageException("No IP address is known for '" + args[0]
						+ "' (a fake player, or they have not joined since IP tracking was added). Usage: "
						+ func_71518_a(sender));

			// For a name the message reads like Name (ip), using the online player's exact name
			// when one was found.
			who = (online != null ? online.func_70005_c_() : args[0]) + " (" + ip + ")";
		}

		// Only a player sender has an IP to compare against, so the console can ban any address.
		if (sender.func_174793_f() instanceof EntityPlayerMP
				&& ip.equals(KnownIps.ipOf((EntityPlayerMP) sender.func_174793_f())))
			throw new CommandException("You cannot ban your own IP address.");

		BanCommand.ReasonAndTime rt = BanCommand.ReasonAndTime.parse(args, 1, Moderation.DEFAULT_BAN_REASON);
		String byName = Moderation.senderName(sender);
		List<String> kicked = Moderation.banIp(server, ip, rt.reason, rt.durationMillis, byName);
		// Permanent is judged from the parsed duration being zero here, not from a returned end
		// date as in /ban.
		String length = rt.durationMillis <= 0 ? "permanently" : "for " + WarningManager.formatAge(rt.durationMillis);
		// The note is left out entirely when nobody was disconnected.
		String kickedNote = kicked.isEmpty() ? "" : " Disconnected: " + String.join(", ", kicked) + ".";

		sender.func_145747_a(Moderation.styled("Ban", "Banned IP " + who + " " + length + ". Reason: "
				+ rt.reason + "." + kickedNote));
		Moderation.notifyStaff(server, sender, "Ban", byName + " banned IP " + who + " " + length
				+ ". Reason: " + rt.reason + "." + kickedNote, func_71517_b());
	}

	@Override
	public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
		// Only player names are suggested for the first argument, although an IP typed there is
		// accepted as well.
		return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server)) : Collections.emptyList();
	}
}
