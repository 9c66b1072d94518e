/*
 * Implements a command that takes exactly one player argument, resolves it to a profile through
 * WarnCommand.resolve and sends the sender that player's complete warning list from
 * WarningManager.getWarnings. A header shows the total plus the active and expired counts. Each
 * warning then takes three lines: age and issuer, message, and reason. They are grey with an
 * (expired) tag when WarningManager.isExpired says so, and coloured otherwise. Tab completion
 * offers KnownPlayers.names for that single argument.
 */
package evtarel.command;

import com.mojang.authlib.GameProfile;

import evtarel.warn.WarningManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Prints a player's full warning history, expired warnings included.
 */
public class WarnListCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "warnlist";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/warnlist <player>";
    }

    @Override
    public int func_82362_a() {
        // Operator permission level 2 is required, and func_184882_a below passes this same value
        // to the sender check.
        return WarningManager.PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // Checks the sender against the level from func_82362_a and the name from func_71517_b, so
        // changing either method changes who may run the command.
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Zero or several arguments throw WrongUsageException carrying the text from func_71518_a.
        if (args.length != 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        GameProfile target = WarnCommand.resolve(server, args[0]);
        List<WarningManager.Warning> warnings = WarningManager.getWarnings(target.getId());

        // An empty history sends one line and stops, so no header with zero counts is printed.
        if (warnings.isEmpty()) {
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + target.getName() + TextFormatting.YELLOW + " has no warnings."));
            return;
        }

        // Read once so that every row's age and expiry test in the loop uses the same instant.
        long now = System.currentTimeMillis();
        int active = WarningManager.countActive(target.getId());
        // Derived rather than counted: with 5 warnings of which 3 are active, 2 are shown as
        // expired.
        int expired = warnings.size() - active;

        sender.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "===== " + TextFormatting.RED + "Warnings for "
                        + TextFormatting.GOLD + target.getName() + TextFormatting.RED
                        + " (" + warnings.size() + ": " + active + " active, " + expired + " expired)"
                        + TextFormatting.GOLD + " ====="));

        // Numbers come from the list position plus one, so the first warning returned is #1
        // whether or not it has expired.
        for (int i = 0; i < warnings.size(); i++) {
            WarningManager.Warning w = warnings.get(i);
            if (WarningManager.isExpired(w, now)) {
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "#" + (i + 1) + " "
                                + WarningManager.formatAge(now - w.time) + " ago by "
                                + w.byName + " (expired)"));
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "  Message: " + w.message));
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "  Reason: " + w.reason));
                // Skips the coloured lines below, which are for active warnings only.
                continue;
            }
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "#" + (i + 1) + " "
                            + TextFormatting.YELLOW + WarningManager.formatAge(now - w.time) + " ago"
                            + TextFormatting.GOLD + " by " + TextFormatting.YELLOW + w.byName));
            sender.func_145747_a(new TextComponentString("  " + TextFormatting.RED + "Message: "
                    + TextFormatting.YELLOW + w.message));
            sender.func_145747_a(new TextComponentString("  " + TextFormatting.RED + "Reason: "
                    + TextFormatting.YELLOW + w.reason));
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only the first argument is completed; any other position gets an empty list.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        return func_175762_a(args, KnownPlayers.names(server));
    }
}
