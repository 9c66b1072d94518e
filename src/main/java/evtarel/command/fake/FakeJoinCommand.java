/*
 * Sends every player in the server's player list, and the server itself, a yellow join line built
 * from the vanilla join translation key with any given name, then confirms to the sender in gray
 * and logs who ran it. Nothing checks whether the name belongs to a real player or to someone
 * already online.
 */
package evtarel.command.fake;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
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
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;

/** {@code /fakejoin <name>} - broadcast a fake "joined the game" line (join-spoof). */
public class FakeJoinCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "fakejoin";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/fakejoin <name>";
    }

    /**
     * The 3 returned here is the same number passed to the sender check below, so the two should
     * be changed together.
     */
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
        // Exactly one argument is accepted, so a name containing spaces cannot be given; zero or
        // several arguments throw with the usage text.
        if (args.length != 1) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }
        String name = args[0];
        // A translation component rather than literal text, so the line uses the same key as a
        // real join line, with the name as its only argument.
        ITextComponent joinMsg = new TextComponentTranslation("multiplayer.player.joined", name);
        joinMsg.func_150256_b().func_150238_a(TextFormatting.YELLOW);
        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            player.func_145747_a(joinMsg);
        }
        // The server is handed the same component as well, not only the players.
        server.func_145747_a(joinMsg);
        sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Simulated join message for " + name + "."));
        // The log line pairs the sender's name from Moderation with the spoofed name.
        EvtaRel.LOGGER.info("[FakeJoin] " + Moderation.senderName(sender) + " simulated join for " + name);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        // Names from KnownPlayers are offered only while there is exactly one argument; later
        // positions get an empty list.
        return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server)) : Collections.emptyList();
    }
}
