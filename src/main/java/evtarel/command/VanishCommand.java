package evtarel.command;

import com.mojang.authlib.GameProfile;

import evtarel.vanish.VanishManager;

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

/**
 * {@code /vanish [player]} / {@code /unvanish [player]} and their {@code /v} /
 * {@code /uv} aliases.
 *
 * <p>Requires operator level 4.
 *
 * <p>With no argument it acts on the sender. As the console (which has no
 * player) an argument is required. Works on a player who is offline: the change
 * applies when they next join.
 */
public class VanishCommand extends CommandBase {

    private static final int PERMISSION_LEVEL = 4;

    /**
     * True for /vanish and /v, false for /unvanish and /uv; one class serves both pairs.
     */
    private final boolean vanish;

    public VanishCommand(boolean vanish) {
        this.vanish = vanish;
    }

    @Override
    public String func_71517_b() {
        return this.vanish ? "vanish" : "unvanish";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/" + func_71517_b() + " [player]";
    }

    @Override
    public int func_82362_a() {
        return PERMISSION_LEVEL;
    }

    @Override
    public List<String> func_71514_a() {
        // Each instance has exactly one alias, matching its direction.
        return Collections.singletonList(this.vanish ? "v" : "uv");
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        EntityPlayerMP target;

        if (args.length >= 1) {
            // Online first; the KnownPlayers index is only a fallback for
            // naming a player who is not here.
            try {
                target = func_184888_a(server, sender, args[0]);
            } catch (CommandException notOnline) {
                GameProfile offline = KnownPlayers.resolve(server, args[0]);
                // A known player who is not online gets the change queued;
                // anything else reports the original error.
                if (offline != null && server.func_184103_al().func_177451_a(offline.getId()) == null) {
                    executeOffline(sender, offline);
                    return;
                }
                throw notOnline;
            }
        } else {
            // With no argument the sender must be a player. Console and other senders get a usage
            // error naming the required argument.
            if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
                throw new WrongUsageException("Console must specify a player: /" + func_71517_b() + " <player>");
            }
            target = (EntityPlayerMP) sender.func_174793_f();
        }

        // A reference comparison: true when the sender targets their own player, whether by name
        // or by giving no argument.
        boolean self = target == sender.func_174793_f();

        // Already in the requested state, so report it and change nothing.
        if (VanishManager.isVanished(target) == this.vanish) {
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY
                    + (self ? "You are" : target.func_70005_c_() + " is")
                    + (this.vanish ? " already vanished." : " not vanished.")));
            return;
        }

        if (this.vanish) {
            VanishManager.vanish(target);
        } else {
            VanishManager.unvanish(target);
        }

        // Acting on yourself sends no confirmation from here; only a change to someone else is
        // confirmed.
        if (!self) {
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + target.func_70005_c_()
                    + (this.vanish ? " is now vanished." : " is no longer vanished.")));
        }
    }

    /**
     * The target is offline, so queue the change for their next login.
     */
    private void executeOffline(ICommandSender sender, GameProfile target) {
        // Both calls return whether anything was queued; false means the stored state already
        // matched. Vanishing takes the whole profile, while unvanishing takes only the id and
        // name.
        boolean changed = this.vanish
                ? VanishManager.vanishOffline(target)
                : VanishManager.unvanishOffline(target.getId(), target.getName());

        String message;
        if (!changed) {
            message = target.getName() + (this.vanish ? " is already vanished." : " is not vanished.");
        } else {
            message = target.getName() + " is offline - they will be "
                    + (this.vanish ? "vanished" : "visible") + " when they next join.";
        }
        sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + message));
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
            @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            // Suggests names from KnownPlayers, which can include offline players, matching the
            // offline fallback above.
            return func_175762_a(args, KnownPlayers.names(server));
        }
        return Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }
}
