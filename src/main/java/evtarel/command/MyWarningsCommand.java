/*
 * Shows the calling player the warnings WarningManager holds for them, one chat line each, after a
 * header that splits the total into active and expired counts. Expired entries are not filtered
 * out but greyed and tagged, so each number printed matches that warning's position in the list
 * returned by getWarnings.
 */
package evtarel.command;

import evtarel.warn.WarningManager;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * /mywarnings - shows the warnings issued to the player who runs it.
 */
public class MyWarningsCommand extends CommandBase {
    @Override
    public String func_71517_b() {
        return "mywarnings";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/mywarnings";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        EntityPlayerMP player = CommandBase.func_71521_c(sender);
        List<WarningManager.Warning> warnings = WarningManager.getWarnings(player.func_110124_au());

        // An empty list ends the command with a single line, so the header never reports zero of
        // both kinds.
        if (warnings.isEmpty()) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.YELLOW + "You have no warnings."));
            return;
        }

        // One timestamp serves the whole listing, so every isExpired check and every printed age
        // agree; countActive does not receive it.
        long now = System.currentTimeMillis();
        int active = WarningManager.countActive(player.func_110124_au());
        // The expired count is derived rather than counted: with 5 warnings and 2 active, the
        // header reads 2 active, 3 expired.
        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "===== " + TextFormatting.RED + "Your warnings ("
                        + active + " active, " + (warnings.size() - active)
                        + " expired)" + TextFormatting.GOLD + " ====="));
        // Numbering is the list index plus one, so the first warning prints as #1 whatever its
        // state.
        for (int i = 0; i < warnings.size(); i++) {
            WarningManager.Warning w = warnings.get(i);
            if (WarningManager.isExpired(w, now)) {
                player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "#" + (i + 1) + " "
                        + w.message + " - " + WarningManager.formatAge(now - w.time) + " ago (expired)"));
            } else {
                player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "#" + (i + 1)
                        + " " + TextFormatting.RED + w.message
                        + TextFormatting.YELLOW + " - " + WarningManager.formatAge(now - w.time) + " ago"));
            }
        }
    }
}
