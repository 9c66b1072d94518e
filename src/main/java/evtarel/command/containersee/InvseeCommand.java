package evtarel.command.containersee;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
import evtarel.inventory.EnderChestView;
import evtarel.inventory.OfflineEdits;
import evtarel.inventory.PlayerInventoryView;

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
 * {@code /invsee} and {@code /endersee} - view a player's inventory or ender
 * chest.
 *
 * <h3>Online and offline are one command</h3>
 * {@code /invsee} works on a player who has logged off just as well as one who is
 * here, and the operator never has to think about which it is.
 *
 * <p>An online player's inventory is seen <em>live</em>; an offline player's is
 * opened from their saved data, and changes are applied when they next log in.
 */
public class InvseeCommand extends CommandBase {

    /** Operator level 3. */
    private static final int PERMISSION_LEVEL = 3;

    /**
     * True for /endersee, false for /invsee; one class serves both.
     */
    private final boolean enderChest;

    public InvseeCommand(boolean enderChest) {
        this.enderChest = enderChest;
    }

    @Override
    public String func_71517_b() {
        return this.enderChest ? "endersee" : "invsee";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/" + func_71517_b() + " <player>";
    }

    @Override
    public int func_82362_a() {
        return PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // Exactly one argument, the player name.
        if (args.length != 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // The view opens for the sender's own player, so a sender without one is refused.
        if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
            throw new CommandException("Only a player can open another player's "
                    + (this.enderChest ? "ender chest." : "inventory."));
        }
        EntityPlayerMP viewer = (EntityPlayerMP) sender.func_174793_f();

        EntityPlayerMP target = null;
        try {
            target = func_184888_a(server, sender, args[0]);
        } catch (CommandException notOnline) {
            // Not online; fall through to the offline lookup below.
        }

        // Used only in the log lines, which read for example "[Endersee] viewer opened target's
        // ender chest (offline)".
        String what = this.enderChest ? "ender chest" : "inventory";
        String tag = this.enderChest ? "Endersee" : "Invsee";

        if (target != null) {
            // Your own inventory is opened with the inventory key.
            if (!this.enderChest && target == viewer) {
                throw new CommandException(
                        "That is you - press your inventory key to see your own inventory.");
            }
            // Only /invsee rejects the viewer as target; /endersee on yourself opens your own
            // ender chest here.
            viewer.func_71007_a(this.enderChest
                    ? EnderChestView.live(target)
                    : PlayerInventoryView.live(target));
            EvtaRel.LOGGER.info("[" + tag + "] " + viewer.func_70005_c_()
                    + " opened " + target.func_70005_c_() + "'s " + what);
            return;
        }

        // Reached only after the online lookup failed.
        GameProfile offline = KnownPlayers.resolve(server, args[0]);
        if (offline == null) {
            throw new WrongUsageException("No player called '" + args[0]
                    + "' has joined this server. Usage: " + func_71518_a(sender));
        }

        // Known and online, but the lookup above did not find them.
        if (server.func_184103_al().func_177451_a(offline.getId()) != null) {
            throw new CommandException(offline.getName()
                    + " is online but could not be opened. Usage: " + func_71518_a(sender));
        }

        // Unlike /backsee, there is no emptiness check here; the view is built from whatever the
        // record holds.
        OfflineEdits.Record record = OfflineEdits.open(server, offline);
        viewer.func_71007_a(this.enderChest
                ? EnderChestView.offline(record)
                : PlayerInventoryView.offline(record));
        viewer.func_145747_a(new TextComponentString(TextFormatting.GRAY + offline.getName()
                + " is offline - any changes you make are applied when they next log in."));
        EvtaRel.LOGGER.info("[" + tag + "] " + viewer.func_70005_c_()
                + " opened " + offline.getName() + "'s " + what + " (offline)");
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
            @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            // Suggests names from KnownPlayers, so offline players can be completed too.
            return func_175762_a(args, KnownPlayers.names(server));
        }
        return Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }
}
