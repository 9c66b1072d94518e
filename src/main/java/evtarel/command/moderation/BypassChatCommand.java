/*
 * Gives chat bypass through MuteManager, either toggled for the sender when no argument is given
 * or added for a named player. The named target is resolved through KnownPlayers, so a known
 * offline player can be named. That grant is confirmed to the sender, announced to staff through
 * Moderation.notifyStaff and told to the target if they are online. The named form calls addBypass
 * rather than toggleBypass.
 */
package evtarel.command.moderation;

import com.mojang.authlib.GameProfile;

import evtarel.command.KnownPlayers;
import evtarel.moderation.Moderation;
import evtarel.moderation.MuteManager;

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

/** Grants chat bypass — the player keeps chatting even while chat is muted. */
public class BypassChatCommand extends CommandBase {

    @Override public String func_71517_b() { return "bypasschat"; }

    @Override public String func_71518_a(ICommandSender sender) { return "/bypasschat [player]"; }

    @Override public int func_82362_a() { return 3; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, this.func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // With no arguments the sender's own bypass flips, so running it twice restores the
        // original state.
        if (args.length == 0) {
            // Toggle for the sender.
            if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
                // A non-player sender has no UUID to toggle, so it must name a target.
                throw new WrongUsageException("Console must specify a player: /bypasschat <player>");
            }
            EntityPlayerMP self = (EntityPlayerMP) sender.func_174793_f();
            // toggleBypass returns the new state, which picks the enabled or disabled wording.
            boolean active = MuteManager.toggleBypass(self.func_110124_au(), self.func_70005_c_());
            self.func_145747_a(Moderation.styled("Chat", "Chat bypass " + (active
                    ? TextFormatting.GREEN + "enabled" : TextFormatting.RED + "disabled")
                    + TextFormatting.YELLOW + " for yourself."));
            return;
        }
        // More than one argument is rejected rather than joined into a name.
        if (args.length != 1) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }

        GameProfile target = KnownPlayers.resolve(server, args[0]);
        // A name that resolve cannot find comes back as null and is reported together with the
        // usage text.
        if (target == null) {
            throw new WrongUsageException("No player called '" + args[0] + "' exists. Usage: "
                    + this.func_71518_a(sender));
        }
        MuteManager.addBypass(target.getId(), target.getName());
        String byName = Moderation.senderName(sender);
        sender.func_145747_a(Moderation.styled("Chat", "Enabled chat bypass for " + target.getName() + "."));
        Moderation.notifyStaff(server, sender, "Chat",
                byName + " enabled chat bypass for " + target.getName() + ".", this.func_71517_b());

        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        // The target is told only when online and not the sender, so a player who names themselves
        // gets just the confirmation above.
        if (online != null && online != sender.func_174793_f()) {
            online.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED
                    + "Chat" + TextFormatting.GOLD + "] " + TextFormatting.YELLOW
                    + "You have been granted chat bypass."));
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only the first argument is completed, from KnownPlayers.names.
        return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server))
                : Collections.emptyList();
    }
}
