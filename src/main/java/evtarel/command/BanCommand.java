/*
 * Bans a player chosen from the known players, either permanently or for a time given in the
 * trailing arguments. The text after the name is split by ReasonAndTime into a reason and a summed
 * duration. Moderation.ban applies the ban, and its returned end date, null when permanent, picks
 * the wording of the confirmation sent to the sender and the notice sent to staff. /banip uses
 * ReasonAndTime too.
 */
package evtarel.command;

import com.mojang.authlib.GameProfile;

import evtarel.moderation.Moderation;
import evtarel.warn.WarnPunishments;
import evtarel.warn.WarningManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * /ban - bans a known player, permanently or for a given time.
 */
public class BanCommand extends CommandBase {
	/** A reason-or-time token: either a bare word or a quoted string. */
	private static final Pattern PART = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	@Override
	public String func_71517_b() {
		return "ban";
	}

	@Override
	public String func_71518_a(ICommandSender sender) {
		return "/ban <player> [\"reason\"] [time, e.g. 1d, 2h30min or 1y 2m 3d]";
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

		ReasonAndTime rt = ReasonAndTime.parse(args, 1, Moderation.DEFAULT_BAN_REASON);
		String reason = rt.reason;
		long duration = rt.durationMillis;

		GameProfile target = KnownPlayers.resolve(server, args[0]);

		if (target == null)
			throw new WrongUsageException("No player called '" + args[0] + "' exists. Usage: " + func_71518_a(sender));

		// Compares the sender entity's UUID with the target's, so only a player can hit this
		// check; the console is never blocked by it.
		if (sender.func_174793_f() instanceof EntityPlayerMP
				&& sender.func_174793_f().func_110124_au().equals(target.getId()))
			throw new CommandException("You cannot ban yourself.");

		String byName = Moderation.senderName(sender);
		Date end = Moderation.ban(server, target, reason, duration, byName);
		// A null end date means a permanent ban; otherwise the requested duration is formatted.
		String length = end == null ? "permanently" : "for " + WarningManager.formatAge(duration);

		sender.func_145747_a(Moderation.styled("Ban", "Banned " + target.getName() + " " + length + ". Reason: " + reason));
		Moderation.notifyStaff(server, sender, "Ban", byName + " banned " + target.getName() + " " + length
				+ ". Reason: " + reason, func_71517_b());
	}

	@Override
	public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
		return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server)) : Collections.emptyList();
	}

	@Override
	public boolean func_82358_a(String[] args, int index) {
		return index == 0;
	}

	/**
	 * Shared by /ban and /banip: trailing duration tokens are summed into a
	 * length (0 = permanent), the remaining text is the reason.
	 */
	static final class ReasonAndTime {
		final String reason;
		final long durationMillis;

		private ReasonAndTime(String reason, long durationMillis) {
			this.reason = reason;
			this.durationMillis = durationMillis;
		}

		/**
		 * For example, the text griefing 1d 2h gives the tokens griefing, 1d and 2h, each
		 * unquoted. Reading back from the end, 2h and 1d are added if parseDuration returns
		 * positive values for them, and griefing stops the loop and becomes the reason.
		 */
		static ReasonAndTime parse(String[] args, int from, String defaultReason) {
			List<String> parts = new ArrayList<>();
			// Quoted reasons can span several arguments because the pattern is matched over one
			// string built from the arguments starting at from; with no such arguments the empty
			// string yields no tokens, so the duration is 0 and the default reason is used.
			Matcher m = PART.matcher(args.length > from ? CommandBase.func_180529_a(args, from) : "");

			while (m.find())
				parts.add(m.group(1) != null ? m.group(1).trim() : m.group(2));

			long duration = 0L;

			// Only trailing tokens count as time, so in 1d griefing the 1d stays in the reason and
			// the duration is 0.
			while (!parts.isEmpty()) {
				long parsed = WarnPunishments.parseDuration(parts.get(parts.size() - 1));

				if (parsed <= 0)
					break;

				duration += parsed;
				parts.remove(parts.size() - 1);
			}

			String reason = String.join(" ", parts).trim();
			// An empty or blank reason, such as a bare "" with nothing else, falls back to the
			// default reason.
			return new ReasonAndTime(reason.isEmpty() ? defaultReason : reason, duration);
		}
	}
}
