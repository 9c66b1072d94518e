/*
 * Opens a player's worn backpack as a container on the sending player, with an optional 1-based
 * page. The name is first looked up among online players, and the live backpack is shown. If that
 * fails, it falls back to the KnownPlayers index and opens the player's saved data through an
 * OfflineEdits record instead. In both cases the page is checked against the backpack's slot count
 * before anything opens. Each successful open is written to the mod log.
 */
package evtarel.command.containersee;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
import evtarel.inventory.BackpackCompat;
import evtarel.inventory.BackpackView;
import evtarel.inventory.OfflineEdits;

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
 * {@code /backsee <player> [page]} - open the backpack a player is wearing,
 * whether they are online or offline.
 *
 * <p>The page argument is optional and defaults to 1.
 */
public class BackseeCommand extends CommandBase {

    /** Operator level 3, like /invsee. */
    private static final int PERMISSION_LEVEL = 3;

    @Override
    public String func_71517_b() {
        return "backsee";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/backsee <player> [page]";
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
        // Exactly one or two arguments are accepted, so a bare /backsee or any extra words show
        // the usage.
        if (args.length < 1 || args.length > 2) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // The view is opened on the sender's own player entity, so the console and other
        // non-player senders are refused before the page is even parsed.
        if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
            throw new CommandException("Only a player can open another player's backpack.");
        }

        int page = 1;
        if (args.length == 2) {
            try {
                // Only the lower bound can be checked here: "2" gives 2, while "0", "-3" or "two"
                // all end in the usage message. The upper bound waits for checkPage, once the slot
                // count is known.
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                throw new WrongUsageException(func_71518_a(sender));
            }
            if (page < 1) {
                throw new WrongUsageException(func_71518_a(sender));
            }
        }

        EntityPlayerMP viewer = (EntityPlayerMP) sender.func_174793_f();

        EntityPlayerMP target = null;
        // A failed lookup is swallowed and target stays null, which sends the name to the offline
        // path.
        try {
            target = func_184888_a(server, sender, args[0]);
        } catch (CommandException notOnline) {
            // Not online; fall through to the offline lookup below.
        }

        if (target != null) {
            BackpackCompat.Worn worn = BackpackCompat.worn(target);
            // A null result means nothing is worn, so no page check or view is attempted.
            if (worn == null) {
                throw new CommandException(target.func_70005_c_() + " is not wearing a backpack.");
            }

            checkPage(page, worn.items.getSlots());
            viewer.func_71007_a(BackpackView.live(target, worn, page));
            EvtaRel.LOGGER.info("[Backsee] " + viewer.func_70005_c_()
                    + " opened " + target.func_70005_c_() + "'s backpack");
            return;
        }

        GameProfile offline = KnownPlayers.resolve(server, args[0]);
        if (offline == null) {
            throw new WrongUsageException("No player called '" + args[0]
                    + "' has joined this server. Usage: " + func_71518_a(sender));
        }

        // The saved-data record is opened only when no online player has this UUID. A match here
        // means the player is online but the name lookup above missed them, so the command fails.
        if (server.func_184103_al().func_177451_a(offline.getId()) != null) {
            throw new CommandException(offline.getName()
                    + " is online but could not be opened. Usage: " + func_71518_a(sender));
        }

        OfflineEdits.Record record = OfflineEdits.open(server, offline);
        // A record without a backpack means none was worn at logout, and there is nothing to page
        // through.
        if (record.backpack == null) {
            throw new CommandException(offline.getName()
                    + " was not wearing a backpack when they logged out.");
        }

        checkPage(page, record.backpack.getSlots());
        viewer.func_71007_a(BackpackView.offline(record, page));
        viewer.func_145747_a(new TextComponentString(TextFormatting.GRAY + offline.getName()
                + " is offline - any changes you make are applied when they next log in."));
        EvtaRel.LOGGER.info("[Backsee] " + viewer.func_70005_c_()
                + " opened " + offline.getName() + "'s backpack (offline)");
    }

    /**
     * page is already at least 1 when this is called, so only the upper limit from
     * BackpackView.pages is enforced; the word "page" is singular when the count is 1.
     */
    private static void checkPage(int page, int slots) throws CommandException {
        int pages = BackpackView.pages(slots);
        if (page > pages) {
            throw new CommandException("That backpack only has " + pages
                    + (pages == 1 ? " page." : " pages."));
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
            @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            // Completion offers every name in the KnownPlayers index, so offline players can be
            // completed as well.
            return func_175762_a(args, KnownPlayers.names(server));
        }
        return Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }
}
