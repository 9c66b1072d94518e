/*
 * Flips the server-wide public chat mute in MuteManager, broadcasts who changed it to every player
 * and writes the change to the server log. The new state is stored first. A player who has just
 * muted chat then gets bypass so they can keep talking; unmuting never removes it. The broadcast
 * names the sender as DisguiseManager shows them, while the log records the real name and any
 * disguise.
 */
package evtarel.command.moderation;

import evtarel.EvtaRel;
import evtarel.disguise.DisguiseManager;
import evtarel.moderation.Moderation;
import evtarel.moderation.MuteManager;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/** Toggles whether public chat is muted. The staff who enables the mute is
 *  granted bypass automatically if they do not already have it. */
public class MuteChatCommand extends CommandBase {

    @Override public String func_71517_b() { return "mutechat"; }

    @Override public String func_71518_a(ICommandSender sender) { return "/mutechat"; }

    @Override public int func_82362_a() { return 3; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, this.func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // No arguments are read; each run inverts the current state.
        boolean newState = !MuteManager.isChatMuted();
        MuteManager.setChatMuted(newState);

        // Bypass is granted only when muting, and only to player senders.
        if (newState && sender.func_174793_f() instanceof EntityPlayerMP) {
            EntityPlayerMP staff = (EntityPlayerMP) sender.func_174793_f();
            // This check avoids re-adding bypass and resending the notice to staff who already
            // have it.
            if (!MuteManager.hasBypass(staff.func_110124_au())) {
                MuteManager.addBypass(staff.func_110124_au(), staff.func_70005_c_());
                staff.func_145747_a(new TextComponentString(TextFormatting.GRAY
                        + "Personal chat bypass was automatically enabled for you."));
            }
        }

        // Players are named by their shown name, so a disguise is not revealed in the broadcast;
        // other senders use Moderation.senderName.
        String byName = sender.func_174793_f() instanceof EntityPlayerMP
                ? DisguiseManager.getShownName((EntityPlayerMP) sender.func_174793_f())
                : Moderation.senderName(sender);
        String realName = Moderation.senderName(sender);
        ITextComponent broadcast = new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Chat"
                + TextFormatting.GOLD + "] " + TextFormatting.YELLOW + "Public chat has been "
                + (newState ? TextFormatting.RED + "muted" : TextFormatting.GREEN + "unmuted")
                + TextFormatting.YELLOW + " by " + TextFormatting.RED + byName + TextFormatting.YELLOW + ".");
        server.func_184103_al().func_148539_a(broadcast);
        // The disguise note is added only when the real and shown names differ.
        EvtaRel.LOGGER.info("[Chat] Public chat was " + (newState ? "muted" : "unmuted") + " by " + realName
                + (realName.equals(byName) ? "" : " (disguised as " + byName + ")"));
    }
}
