/*
 * Removes one numbered warning from a player. The target comes from WarnCommand.resolve, the
 * number is checked against the current warning count, and WarningManager.removeWarning is called
 * with the zero-based index. The sender then sees the removed text and how many remain, and staff
 * are told through WarnCommand.notifyStaff. Permission uses WarningManager.PERMISSION_LEVEL
 * instead of a fixed level. Tab completion offers warned names for the first argument and the
 * numbers 1 to the count for the second.
 */
package evtarel.command.moderation;

import com.mojang.authlib.GameProfile;

import evtarel.command.KnownPlayers;
import evtarel.command.WarnCommand;
import evtarel.warn.WarningManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.NumberInvalidException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/** {@code /unwarn <player> <number>} – removes one of a player's warnings. */
public class UnwarnCommand extends CommandBase {

    @Override public String func_71517_b() { return "unwarn"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/unwarn <player> <number>"; }
    @Override public int func_82362_a() { return WarningManager.PERMISSION_LEVEL; }
    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(WarningManager.PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 2) throw new WrongUsageException(func_71518_a(sender));

        GameProfile target = WarnCommand.resolve(server, args[0]);
        int total = WarningManager.getWarnings(target.getId()).size();
        // Checked before parsing, so a player with no warnings gets a plain message instead of a
        // range from 1 to 0.
        if (total == 0) throw new CommandException(target.getName() + " has no warnings.");

        int number;
        try {
            // The number is read with bounds 1 and total, and a NumberInvalidException is rethrown
            // with the valid range; e.g. with 3 warnings, an input of 5 gives "has 3 warnings -
            // pick a number from 1 to 3".
            number = func_175764_a(args[1], 1, total);
        } catch (NumberInvalidException e) {
            throw new CommandException(target.getName() + " has " + total
                    + (total == 1 ? " warning" : " warnings")
                    + " - pick a number from 1 to " + total + " (see /warnlist " + target.getName() + ").");
        }

        // Users count from 1, so input 2 removes index 1. A null result stops the command here,
        // before any message would use its text.
        WarningManager.Warning removed = WarningManager.removeWarning(target.getId(), number - 1);
        if (removed == null) throw new CommandException("That warning could not be removed.");
        // The count is read again after the removal rather than taken as total minus one.
        int left = WarningManager.getWarnings(target.getId()).size();

        // The sender's own name is used when sender.func_174793_f() is an EntityPlayerMP; anything
        // else is shown as "CONSOLE".
        String by = sender.func_174793_f() instanceof EntityPlayerMP
                ? sender.func_70005_c_() : "CONSOLE";
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "[" + TextFormatting.RED + "Warning" + TextFormatting.GOLD + "] "
                        + TextFormatting.YELLOW + "Removed warning #" + number + " ("
                        + TextFormatting.RED + removed.message + TextFormatting.YELLOW + ") from "
                        + TextFormatting.GOLD + target.getName() + TextFormatting.YELLOW + ". They now have "
                        + TextFormatting.GOLD + left + TextFormatting.YELLOW
                        + (left == 1 ? " warning." : " warnings.")));
        // The staff notice repeats the removed message text, so the removed warning's wording
        // stays visible to staff.
        WarnCommand.notifyStaff(server, sender, by + " removed warning #" + number + " ("
                + removed.message + ") from " + target.getName() + ".");
    }

    @Nullable
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        if (args.length == 1) return CommandBase.func_175762_a(args, WarningManager.getWarnedNames());
        if (args.length == 2) {
            // The second argument completes to 1 through the player's current count, e.g. "1",
            // "2", "3" for three warnings; an unresolved name offers nothing.
            GameProfile target = KnownPlayers.resolve(server, args[0]);
            if (target != null) {
                List<String> numbers = new ArrayList<>();
                int total = WarningManager.getWarnings(target.getId()).size();
                for (int i = 1; i <= total; i++) numbers.add(String.valueOf(i));
                return CommandBase.func_175762_a(args, numbers);
            }
        }
        return Collections.emptyList();
    }
}
