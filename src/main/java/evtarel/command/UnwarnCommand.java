/*
 * Handles /unwarn: resolves the player through WarnCommand.resolve, checks the 1-based number
 * against that player's current warning count from WarningManager, removes the matching warning
 * and reports the new total. The sender gets a coloured confirmation and other staff get a notice
 * through WarnCommand.notifyStaff. Both permission checks use WarningManager.PERMISSION_LEVEL, and
 * tab completion offers warned names first, then the valid numbers for the named player.
 */
package evtarel.command;

import com.mojang.authlib.GameProfile;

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

/**
 * /unwarn <player> <number> - removes one warning, by its number in /warnlist.
 * Works on offline players too. A punishment already carried out for the
 * warning is not undone.
 */
public class UnwarnCommand extends CommandBase {
    @Override
    public String func_71517_b() {
        return "unwarn";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/unwarn <player> <number>";
    }

    @Override
    public int func_82362_a() {
        return WarningManager.PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(WarningManager.PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 2) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        GameProfile target = WarnCommand.resolve(server, args[0]);
        int count = WarningManager.getWarnings(target.getId()).size();
        // Checked before the number is parsed, so a player with no warnings gets this message
        // rather than a range of 1 to 0.
        if (count == 0) {
            throw new CommandException(target.getName() + " has no warnings.");
        }

        int index;
        try {
            // Parses the number within 1 to count; with 3 warnings an argument of 5 or abc lands
            // in the catch and reads "has 3 warnings - pick a number from 1 to 3".
            index = CommandBase.func_175764_a(args[1], 1, count);
        } catch (NumberInvalidException e) {
            throw new CommandException(target.getName() + " has " + count + (count == 1 ? " warning" : " warnings") + " - pick a number from 1 to " + count + " (see /warnlist " + target.getName() + ").");
        }

        // The list index is zero-based, so warning #2 from /warnlist is removed with index 1; a
        // null result means nothing was removed.
        WarningManager.Warning removed = WarningManager.removeWarning(target.getId(), index - 1);
        if (removed == null) {
            throw new CommandException("That warning could not be removed.");
        }

        // Re-read after removal instead of taking count - 1, so the reported total is what
        // WarningManager now holds.
        int remaining = WarningManager.getWarnings(target.getId()).size();
        // Any sender whose func_174793_f is not an EntityPlayerMP is named CONSOLE here.
        String by = sender.func_174793_f() instanceof EntityPlayerMP ? sender.func_70005_c_() : "CONSOLE";

        sender.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Warning" + TextFormatting.GOLD + "] " + TextFormatting.YELLOW + "Removed warning #" + index + " (" + TextFormatting.RED + removed.message + TextFormatting.YELLOW + ") from " + TextFormatting.GOLD + target.getName() + TextFormatting.YELLOW + ". They now have " + TextFormatting.GOLD + remaining + TextFormatting.YELLOW + (remaining == 1 ? " warning." : " warnings.")));
        WarnCommand.notifyStaff(server, sender, by + " removed warning #" + index + " (" + removed.message + ") from " + target.getName() + ".");
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            return CommandBase.func_175762_a(args, WarningManager.getWarnedNames());
        }

        if (args.length == 2) {
            // An unknown name gives no completions for the number argument.
            GameProfile target = KnownPlayers.resolve(server, args[0]);
            if (target != null) {
                List<String> numbers = new ArrayList<>();
                int count = WarningManager.getWarnings(target.getId()).size();
                for (int i = 1; i <= count; i++) {
                    numbers.add(String.valueOf(i));
                }
                return CommandBase.func_175762_a(args, numbers);
            }
        }

        return Collections.emptyList();
    }
}
