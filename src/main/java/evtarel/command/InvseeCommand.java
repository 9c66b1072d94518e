/*
 * Opens another player's inventory or ender chest as a container for the issuing player, with one
 * class serving both /invsee and /endersee depending on the constructor flag. Execution first
 * tries to find an online target and opens a live view of it. Failing that, it resolves a
 * previously seen profile through KnownPlayers and opens an offline view backed by an OfflineEdits
 * record. Both paths log who opened which container.
 */
package evtarel.command;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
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
 * /invsee &lt;player&gt; and /endersee &lt;player&gt;.
 *
 * Opens another player's inventory / ender chest as a container. An online player's
 * is opened live; for an offline player, changes are applied when they next log in.
 */
public class InvseeCommand extends CommandBase {

    private static final int PERMISSION_LEVEL = 3;
    /**
     * Chooses the command name, the wording of messages and log lines, and which view class is
     * opened.
     */
    private final boolean ender;

    public InvseeCommand(boolean ender) { this.ender = ender; }

    @Override public String func_71517_b() { return ender ? "endersee" : "invsee"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/" + func_71517_b() + " <player>"; }
    @Override public int func_82362_a() { return PERMISSION_LEVEL; }
    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) throw new WrongUsageException(func_71518_a(sender));
        // Only a sender whose entity is a server player can run this, because the container is
        // opened on that player.
        if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
            throw new CommandException("Only a player can open another player's "
                    + (ender ? "ender chest." : "inventory."));
        }
        EntityPlayerMP viewer = (EntityPlayerMP) sender.func_174793_f();

        EntityPlayerMP target = null;
        // A failed online lookup is swallowed so that the offline path below can run instead.
        try { target = func_184888_a(server, sender, args[0]); } catch (CommandException ignored) { }

        String what = ender ? "ender chest" : "inventory";
        String tag = ender ? "Endersee" : "Invsee";
        if (target != null) {
            // Only viewing your own inventory is refused; opening your own ender chest is allowed.
            if (!ender && target == viewer) {
                throw new CommandException("That is you - press your inventory key to see your own inventory.");
            }
            viewer.func_71007_a(ender ? EnderChestView.live(target) : PlayerInventoryView.live(target));
            EvtaRel.LOGGER.info("[" + tag + "] " + viewer.func_70005_c_() + " opened " + target.func_70005_c_()
                    + "'s " + what);
            return;
        }

        // Resolution goes through KnownPlayers, so only names that have joined this server can be
        // opened offline.
        GameProfile offline = KnownPlayers.resolve(server, args[0]);
        if (offline == null) {
            throw new WrongUsageException("No player called '" + args[0] + "' has joined this server."
                    + " Usage: " + func_71518_a(sender));
        }
        // If the resolved profile belongs to someone online whom the lookup above could not match,
        // this stops instead of opening an offline record for an online player.
        if (server.func_184103_al().func_177451_a(offline.getId()) != null) {
            throw new CommandException(offline.getName() + " is online but could not be opened."
                    + " Usage: " + func_71518_a(sender));
        }

        OfflineEdits.Record record = OfflineEdits.open(server, offline);
        viewer.func_71007_a(ender
                ? EnderChestView.offline(record) : PlayerInventoryView.offline(record));
        viewer.func_145747_a(new TextComponentString(TextFormatting.GRAY + offline.getName()
                + " is offline - any changes you make are applied when they next log in."));
        EvtaRel.LOGGER.info("[" + tag + "] " + viewer.func_70005_c_() + " opened " + offline.getName()
                + "'s " + what + " (offline)");
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos targetPos) {
        // Completion offers every name KnownPlayers knows, including offline players.
        return args.length == 1
                ? func_175762_a(args, KnownPlayers.names(server))
                : Collections.emptyList();
    }

    /**
     * Marks argument 0 as the player-name argument.
     */
    @Override public boolean func_82358_a(String[] args, int index) { return index == 0; }
}
