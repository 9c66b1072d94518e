/*
 * Mutes a known player through MuteManager, with a reason and duration that
 * BanCommand.ReasonAndTime parses from the arguments after the name. The target is resolved with
 * KnownPlayers, and a player trying to mute themselves is refused. The mute is then stored,
 * confirmed to the sender, announced to staff, logged with the target's UUID and told to the
 * target if they are online. A duration of zero or less is reported as permanent.
 */
package evtarel.command.moderation;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
import evtarel.moderation.Moderation;
import evtarel.moderation.MuteManager;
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
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/** Mutes a player, optionally for a set duration. */
public class MuteCommand extends CommandBase {

    @Override public String func_71517_b() { return "mute"; }

    @Override public String func_71518_a(ICommandSender sender) {
        return "/mute <player> [\"reason\"] [time, e.g. 1d, 2h30min or 1y 2m 3d]";
    }

    @Override public int func_82362_a() { return 3; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, this.func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 1) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }

        // Parsing starts at index 1, after the player name, with 'Muted by an operator.' as the
        // fallback reason, and it runs before the target lookup.
        BanCommand.ReasonAndTime rt = BanCommand.ReasonAndTime.parse(args, 1, "Muted by an operator.");
        String reason = rt.reason;
        long duration = rt.durationMillis;

        GameProfile target = KnownPlayers.resolve(server, args[0]);
        if (target == null) {
            throw new WrongUsageException("No player called '" + args[0] + "' exists. Usage: "
                    + this.func_71518_a(sender));
        }
        // Only player senders can reach this refusal; a non-player sender has no UUID to compare.
        if (sender.func_174793_f() instanceof EntityPlayerMP
                && sender.func_174793_f().func_110124_au().equals(target.getId())) {
            throw new CommandException("You cannot mute yourself.");
        }

        String byName = Moderation.senderName(sender);
        // byName is the sender's real name and is reused in the confirmation, the staff notice,
        // the log and the target's message.
        MuteManager.mute(target.getId(), target.getName(), byName, reason, duration);

        // A non-positive duration reads 'permanently'. Otherwise the text is 'for ' plus
        // WarningManager.formatAge of the millisecond duration, as for a 2h30min mute.
        String length = duration <= 0 ? "permanently" : "for " + WarningManager.formatAge(duration);
        sender.func_145747_a(Moderation.styled("Mute",
                "Muted " + target.getName() + " " + length + ". Reason: " + reason));
        Moderation.notifyStaff(server, sender, "Mute",
                byName + " muted " + target.getName() + " " + length + ". Reason: " + reason, this.func_71517_b());
        EvtaRel.LOGGER.info("[Mute] " + byName + " muted " + target.getName() + " (" + target.getId()
                + ") " + length + " - reason: " + reason);

        // An offline target gets no message; the mute is still stored under their UUID above.
        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        if (online != null) {
            online.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Mute"
                    + TextFormatting.GOLD + "] " + TextFormatting.YELLOW + "You have been muted "
                    + TextFormatting.RED + length + TextFormatting.YELLOW + " by " + TextFormatting.RED + byName
                    + TextFormatting.YELLOW + ". Reason: " + TextFormatting.RED + reason));
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only the first argument, the player, is completed from KnownPlayers.names.
        return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server))
                : Collections.emptyList();
    }

    /**
     * Reports only position 0 as a username argument to the command framework.
     */
    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }
}
