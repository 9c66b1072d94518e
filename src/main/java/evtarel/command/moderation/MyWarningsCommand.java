/*
 * Lists the calling player's warnings from WarningManager in the order returned, under a header
 * counting active and expired ones. Each warning is numbered by its list position.
 * WarningManager.isExpired, checked against one shared timestamp, decides whether it shows in grey
 * marked '(expired)' or in highlighted colours. Both forms give an age relative to that same
 * timestamp.
 */
package evtarel.command.moderation;

import evtarel.warn.WarningManager;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/** Lets a player view their own warnings, including expired ones. */
public class MyWarningsCommand extends CommandBase {

    @Override public String func_71517_b() { return "mywarnings"; }

    @Override public String func_71518_a(ICommandSender sender) { return "/mywarnings"; }

    /**
     * Level 0 plus an unconditional permission check lets any sender run it; the conversion to a
     * player below throws for non-player senders.
     */
    @Override public int func_82362_a() { return 0; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        EntityPlayerMP player = CommandBase.func_71521_c(sender);
        List<WarningManager.Warning> warnings = WarningManager.getWarnings(player.func_110124_au());
        // An empty list returns early, so the header never shows zero of both.
        if (warnings.isEmpty()) {
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You have no warnings."));
            return;
        }

        long now = System.currentTimeMillis();
        // The expired count is derived as total minus active, which relies on countActive agreeing
        // with isExpired over the same list.
        int active = WarningManager.countActive(player.func_110124_au());
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "===== "
                + TextFormatting.RED + "Your warnings (" + active + " active, "
                + (warnings.size() - active) + " expired)" + TextFormatting.GOLD + " ====="));

        // Numbers start at 1 and follow list order, so #3 is the third stored warning whether or
        // not earlier ones expired.
        for (int i = 0; i < warnings.size(); i++) {
            WarningManager.Warning warning = warnings.get(i);
            if (WarningManager.isExpired(warning, now)) {
                player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "#" + (i + 1) + " "
                        + warning.message + " - " + WarningManager.formatAge(now - warning.time) + " ago (expired)"));
            } else {
                player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "#" + (i + 1) + " "
                        + TextFormatting.RED + warning.message + TextFormatting.YELLOW + " - "
                        + WarningManager.formatAge(now - warning.time) + " ago"));
            }
        }
    }
}
