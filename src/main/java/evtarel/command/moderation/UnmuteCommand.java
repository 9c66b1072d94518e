/*
 * Lifts a mute by name. MuteManager.findMutedIdByName is tried first, and only if it finds nothing
 * is the name resolved to a profile through KnownPlayers. The resulting UUID must pass
 * MuteManager.isMuted before MuteManager.unmute runs, after which the sender, staff, the server
 * log and the player, when online, are told. Tab completion offers MuteManager.getMutedNames for
 * the first argument.
 */
package evtarel.command.moderation;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
import evtarel.moderation.Moderation;
import evtarel.moderation.MuteManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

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

/** {@code /unmute <player>} */
public class UnmuteCommand extends CommandBase {

    @Override public String func_71517_b() { return "unmute"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/unmute <player>"; }
    @Override public int func_82362_a() { return 3; }
    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) throw new WrongUsageException(func_71518_a(sender));

        // Searching the mute records first lets a mute be lifted for a name KnownPlayers cannot
        // resolve; in that case the typed name is what the messages show.
        UUID targetId = MuteManager.findMutedIdByName(args[0]);
        String targetName = args[0];
        if (targetId == null) {
            GameProfile profile = KnownPlayers.resolve(server, args[0]);
            if (profile != null) { targetId = profile.getId(); targetName = profile.getName(); }
        }
        // Either path must still pass isMuted, so a resolved but unmuted player gets the same
        // error as an unknown name.
        if (targetId == null || !MuteManager.isMuted(targetId))
            throw new CommandException(args[0] + " is not muted. Usage: " + func_71518_a(sender));

        String by = Moderation.senderName(sender);
        MuteManager.unmute(targetId);
        sender.func_145747_a(Moderation.styled("Mute", "Unmuted " + targetName + "."));
        Moderation.notifyStaff(server, sender, "Mute", by + " unmuted " + targetName + ".", func_71517_b());
        // The log line adds the UUID, which the chat messages leave out, so the entry can be
        // matched even if the player changes name.
        EvtaRel.LOGGER.info("[Mute] " + by + " unmuted " + targetName + " (" + targetId + ")");

        // Unlike the bypass command, the sender is not excluded here, so someone who unmutes
        // themselves gets both the confirmation and this notice.
        EntityPlayerMP online = server.func_184103_al().func_177451_a(targetId);
        if (online != null) {
            online.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Mute"
                    + TextFormatting.GOLD + "] "
                    + TextFormatting.YELLOW + "You have been unmuted."));
        }
    }

    @Nullable
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        return args.length == 1
                ? CommandBase.func_175762_a(args, MuteManager.getMutedNames())
                : Collections.emptyList();
    }
}
