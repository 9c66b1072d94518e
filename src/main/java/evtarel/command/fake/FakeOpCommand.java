/*
 * Sends a gray admin-style chat line, built from the vanilla op-success key, to one named player
 * or to every player in the server's player list, without changing anyone's permissions. The
 * execute method picks targets from its single argument and hands each to sendFakeOp, then reports
 * to the sender and logs. Each target only ever sees a line naming itself, since sendFakeOp builds
 * the text from the receiving player's name.
 */
package evtarel.command.fake;

import evtarel.EvtaRel;
import evtarel.moderation.Moderation;

import java.util.ArrayList;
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
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;

/** {@code /fakeop <player|*>} - send a fake op notification (commands.op.success). */
public class FakeOpCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "fakeop";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/fakeop <player|*>";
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
            throw new WrongUsageException(this.func_71518_a(sender));
        }
        // The literal "*" selects every listed player; any other text goes through the CommandBase
        // player lookup and reaches exactly one target.
        if (args[0].equals("*")) {
            List<EntityPlayerMP> players = server.func_184103_al().func_181057_v();
            // An empty list is an error rather than a silent no-op, so the sender never gets a
            // report saying 0 players.
            if (players.isEmpty()) {
                throw new CommandException("No players are currently online.");
            }
            for (EntityPlayerMP target : players) {
                sendFakeOp(target);
            }
            // The count is the size of the list that was just looped over, e.g. four players
            // online gives "(4)".
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Sent fake OP notification to all online players (" + players.size() + ")."));
            EvtaRel.LOGGER.info("[FakeOp] " + Moderation.senderName(sender) + " sent a fake OP notification to all online players.");
        } else {
            EntityPlayerMP target = CommandBase.func_184888_a(server, sender, args[0]);
            sendFakeOp(target);
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Sent fake OP notification to " + target.func_70005_c_() + "."));
            EvtaRel.LOGGER.info("[FakeOp] " + Moderation.senderName(sender) + " sent a fake OP notification to " + target.func_70005_c_());
        }
    }

    /** The vanilla "[Server: Made X a server operator]" admin line in gray italics, faked. */
    private static void sendFakeOp(EntityPlayerMP target) {
        // The op-success component, with the target's name as its argument, is nested inside the
        // admin-line key, whose first argument is the literal "Server".
        ITextComponent opMsg = new TextComponentTranslation("chat.type.admin", "Server",
                new TextComponentTranslation("commands.op.success", target.func_70005_c_()));
        // Style is set on the outer component only; the nested component is given no style of its
        // own here.
        opMsg.func_150256_b().func_150238_a(TextFormatting.GRAY);
        opMsg.func_150256_b().func_150217_b(true);
        target.func_145747_a(opMsg);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("*");
            // Candidates are "*" first, then the server's own name array; unlike the other
            // commands here, this one does not use KnownPlayers.
            Collections.addAll(options, server.func_71213_z());
            return CommandBase.func_175762_a(args, options);
        }
        return Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }
}
