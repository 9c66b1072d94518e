/*
 * Handles /warn: the first argument picks the player, possibly offline, and the rest is split into
 * a reason and a message by the PART pattern. After refusing a player who warns themselves, it
 * records the warning with WarningManager, hands the new count to WarnPunishments.apply, then
 * tells the sender and other staff the result, including any punishment text. The static resolve
 * and notifyStaff are shared with UnwarnCommand, so both commands report errors and notices the
 * same way.
 */
package evtarel.command;

import com.mojang.authlib.GameProfile;

import evtarel.warn.WarnPunishments;
import evtarel.warn.WarningManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * /warn <player> "<reason>" "<message to the player>"
 *
 * Works on offline players too - the warning is saved and they see it when
 * they next join. The new warning count may trigger an automatic punishment.
 */
public class WarnCommand extends CommandBase {
    //"quoted text", or a bare word
    private static final Pattern PART = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Override
    public String func_71517_b() {
        return "warn";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/warn <player> \"<reason>\" \"<message to the player>\"";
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
        // Three arguments is only a first filter; a quoted reason of several words already uses
        // more, so the real check is the part count below.
        if (args.length < 3) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        //double quotes are required to group the words
        List<String> parts = new ArrayList<>();
        // The arguments after the name are joined and matched: /warn Steve griefing "stop it now"
        // yields the parts griefing and stop it now, while two unquoted words for the reason yield
        // three parts and are rejected.
        Matcher m = PART.matcher(CommandBase.func_180529_a(args, 1));
        while (m.find()) {
            parts.add(m.group(1) != null ? m.group(1).trim() : m.group(2));
        }
        // Empty or blank-only quotes trim to an empty string and are refused here too.
        if (parts.size() != 2 || parts.get(0).isEmpty() || parts.get(1).isEmpty()) {
            throw new WrongUsageException("Put the reason and the message in quotes: " + func_71518_a(sender));
        }

        String reason = parts.get(0);
        String message = parts.get(1);

        GameProfile target = resolve(server, args[0]);
        String by;
        UUID byId = null;
        // Only a player sender has a UUID to record and to compare against the target; other
        // senders keep byId null.
        if (sender.func_174793_f() instanceof EntityPlayerMP) {
            EntityPlayerMP staff = (EntityPlayerMP) sender.func_174793_f();
            by = staff.func_70005_c_();
            byId = staff.func_110124_au();
            if (staff.func_110124_au().equals(target.getId())) {
                throw new CommandException("You cannot warn yourself.");
            }
        } else {
            by = sender instanceof MinecraftServer ? "CONSOLE" : sender.func_70005_c_();
        }

        // Taken before the warning is added and the punishment applied, so it reflects whether the
        // player was online when warned.
        boolean online = server.func_184103_al().func_177451_a(target.getId()) != null;
        int count = WarningManager.addWarning(server, target, by, byId, reason, message);
        // Receives the count returned by addWarning, which includes this warning; a null result
        // adds no punishment text to either message.
        String punishment = WarnPunishments.apply(server, target, count, message, by);

        sender.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Warning" + TextFormatting.GOLD + "] " + TextFormatting.YELLOW + "Warned " + TextFormatting.GOLD + target.getName() + TextFormatting.YELLOW + " for " + TextFormatting.RED + message + TextFormatting.YELLOW + ". They now have " + TextFormatting.GOLD + count + TextFormatting.YELLOW + (count == 1 ? " warning." : " warnings.") + (online ? "" : TextFormatting.GRAY + " (Offline - they will see it when they next join.)") + (punishment == null ? "" : TextFormatting.RED + " Automatic punishment: " + punishment + ".")));
        notifyStaff(server, sender, by + " warned " + target.getName() + " for " + message + " (warning #" + count + ")." + (punishment == null ? "" : " Automatic punishment: " + punishment + "."));
    }

    //resolves offline players too - anyone who has ever joined this server
    public static GameProfile resolve(MinecraftServer server, String name) throws CommandException {
        // Public so UnwarnCommand, in command.moderation, resolves names the same way.
        GameProfile profile = KnownPlayers.resolve(server, name);
        if (profile == null) {
            throw new CommandException("No player called '" + name + "' has joined this server.");
        }
        return profile;
    }

    public static void notifyStaff(MinecraftServer server, ICommandSender sender, String message) {
        TextComponentString msg = new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Warn" + TextFormatting.GOLD + "] " + TextFormatting.YELLOW + message);
        for (EntityPlayerMP viewer : server.func_184103_al().func_181057_v()) {
            // The sender's own entity is skipped because they already got the direct confirmation;
            // the check always uses the name warn, so /unwarn notices reach the same staff.
            if (viewer != sender.func_174793_f() && viewer.func_70003_b(WarningManager.PERMISSION_LEVEL, "warn")) {
                viewer.func_145747_a(msg);
            }
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server)) : Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        // Only argument 0, the player, is flagged; the words after it are free text.
        return index == 0;
    }
}
