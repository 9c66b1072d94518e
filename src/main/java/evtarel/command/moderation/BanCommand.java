/*
 * Bans a player by name, resolved through KnownPlayers, with an optional reason and length parsed
 * from the remaining arguments by the nested ReasonAndTime class, which BanIpCommand also uses.
 * Execution parses the reason and length first, then resolves the target, refuses self-bans by
 * player senders, calls Moderation.ban and reports the result to the sender and to staff.
 */
package evtarel.command.moderation;

import com.mojang.authlib.GameProfile;

import evtarel.command.KnownPlayers;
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

/** {@code /ban <player> [reason] [length]} - real ban; quotes group a multi-word reason. */
public class BanCommand extends CommandBase {

    /**
     * A double-quoted run becomes one part through group 1, without its quotes; any other run of
     * non-whitespace becomes one part through group 2. An unclosed quote does not form group 1, so
     * an unclosed "bad reason splits into "bad (quote kept) and reason.
     */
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
        if (args.length < 1) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }
        // Arguments from index 1 onward hold the reason and time; parsing happens before the
        // player lookup.
        ReasonAndTime rt = ReasonAndTime.parse(args, 1, Moderation.DEFAULT_BAN_REASON);
        String reason = rt.reason;
        long duration = rt.durationMillis;

        GameProfile target = KnownPlayers.resolve(server, args[0]);
        if (target == null) {
            throw new WrongUsageException("No player called '" + args[0] + "' exists. Usage: " + this.func_71518_a(sender));
        }
        // Only a player sender is checked, by comparing its id with the resolved profile's id;
        // other senders can ban any resolved name.
        if (sender.func_174793_f() instanceof EntityPlayerMP && sender.func_174793_f().func_110124_au().equals(target.getId())) {
            throw new CommandException("You cannot ban yourself.");
        }
        String byName = Moderation.senderName(sender);
        Date end = Moderation.ban(server, target, reason, duration, byName);
        // A null end date from Moderation.ban is reported as permanent; otherwise the length text
        // is formatted from the parsed duration, not from the returned date.
        String length = end == null ? "permanently" : "for " + WarningManager.formatAge(duration);
        sender.func_145747_a(Moderation.styled("Ban", "Banned " + target.getName() + " " + length + ". Reason: " + reason));
        Moderation.notifyStaff(server, sender, "Ban", byName + " banned " + target.getName() + " " + length + ". Reason: " + reason, this.func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server)) : Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }

    /** Parsed {@code [reason] [duration...]}; accepts a reason (quoted or not) plus optional trailing duration tokens. */
    public static final class ReasonAndTime {
        public final String reason;
        public final long durationMillis;

        public ReasonAndTime(String reason, long durationMillis) {
            this.reason = reason;
            this.durationMillis = durationMillis;
        }

        /**
         * Returns the reason, or defaultReason if none is left, together with the summed duration
         * in milliseconds, which is 0 when no trailing token parses.
         */
        public static ReasonAndTime parse(String[] args, int from, String defaultReason) {
            // Quoted tokens keep their inner text and unquoted tokens stay whole; trailing tokens that parse as
            // durations are summed and removed, the rest forms the reason.
            List<String> parts = new ArrayList<>();
            // With no arguments past from, an empty string is matched, so parts stays empty and
            // the default reason applies.
            Matcher m = PART.matcher(args.length > from ? CommandBase.func_180529_a(args, from) : "");
            while (m.find()) {
                // Quoted text is trimmed; an empty quoted part adds nothing visible, because the
                // joined reason is trimmed again below.
                parts.add(m.group(1) != null ? m.group(1).trim() : m.group(2));
            }

            // Durations are peeled from the end until a part fails to parse to a positive value,
            // e.g. parts [griefing, spawn, 1d, 2h] give the sum of 1d and 2h if both parse, and
            // leave the reason "griefing spawn"; a duration word in the middle stays in the
            // reason.
            long duration = 0;
            while (!parts.isEmpty()) {
                long parsed = WarnPunishments.parseDuration(parts.get(parts.size() - 1));
                if (parsed <= 0) {
                    break;
                }
                duration += parsed;
                parts.remove(parts.size() - 1);
            }
            String reason = String.join(" ", parts).trim();
            return new ReasonAndTime(reason.isEmpty() ? defaultReason : reason, duration);
        }
    }
}
