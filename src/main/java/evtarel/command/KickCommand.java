/*
 * Kicks a named online player. The command refuses a self-kick and builds a reason from the
 * remaining arguments, or uses Moderation's default reason. Moderation.kick does the disconnect,
 * and the result is then reported to the sender, to other staff through Moderation.notifyStaff,
 * and to the server log.
 */
package evtarel.command;

import evtarel.EvtaRel;
import evtarel.moderation.Moderation;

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
 * <pre>
 *   /kick &lt;player&gt; [reason]    kicks a player, optionally with a reason
 * </pre>
 */
public class KickCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "kick";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/kick <player> [reason]";
    }

    @Override
    public int func_82362_a() {
        // Level 3 is also written as a literal in the permission check below, so both must change
        // together.
        return 3;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 1) throw new WrongUsageException(func_71518_a(sender));

        EntityPlayerMP target;
        try {
            // A failed lookup is rethrown as a usage error, so the sender sees the name that was
            // not found together with the correct syntax.
            target = func_184888_a(server, sender, args[0]);
        } catch (CommandException notFound) {
            throw new WrongUsageException(args[0] + " is not online. Usage: " + func_71518_a(sender));
        }
        // This compares the target with the sender's own entity, so a player who names themselves
        // is refused before anything is sent.
        if (target == sender.func_174793_f()) {
            throw new CommandException("You cannot kick yourself.");
        }

        // Double quotes are removed and the ends trimmed. A reason made only of quotes or spaces
        // ends up empty, and the next line then falls back to the default reason.
        String reason = args.length > 1
                ? CommandBase.func_180529_a(args, 1).replace("\"", "").trim() : "";
        if (reason.isEmpty()) reason = Moderation.DEFAULT_KICK_REASON;

        // The sender's label and the target's name are fixed before the kick, and the same strings
        // are reused in all three reports.
        String byName = Moderation.senderName(sender);
        String name = target.func_70005_c_();
        Moderation.kick(target, reason, byName);
        sender.func_145747_a(Moderation.styled("Kick", "Kicked " + name + ". Reason: " + reason));
        Moderation.notifyStaff(server, sender, "Kick",
                byName + " kicked " + name + ". Reason: " + reason, func_71517_b());
        EvtaRel.LOGGER.info("[Kick] " + byName + " kicked " + name + " - reason: " + reason);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos targetPos) {
        // Completion is offered only for the first argument, from the server's list of names;
        // later arguments are free-text reason words.
        return args.length == 1 ? func_71530_a(args, server.func_71213_z())
                : Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        // This returns true only for index 0, the player argument; the reason arguments are not
        // treated that way.
        return index == 0;
    }

}
