/*
 * Opens another player's worn backpack in a chest view for the player who runs the command, either
 * live from an online player or from their saved data when offline. After the argument and page
 * checks, an online lookup is tried first; only if it fails is the name resolved against known
 * profiles and the offline record opened through OfflineEdits. Both paths check the requested page
 * against the backpack's slot count before handing a BackpackView to the viewer. The online check
 * on the offline path must come before the record is opened.
 */
package evtarel.command;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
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
 * /backsee - open another player's worn backpack in a chest view, online or
 * offline. Registered only when a supported backpack mod is present
 * (see {@link BackpackCompat}).
 */
public class BackseeCommand extends CommandBase {
	// OP level 3 - reading another player's possessions is moderation.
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
		// Uses the same constant as the level returned above, so the declared level and the actual
		// check cannot disagree.
		return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
	}

	@Override
	public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
		// One or two arguments: "/backsee Alex" opens page 1, "/backsee Alex 2" opens page 2.
		if (args.length < 1 || args.length > 2)
			throw new WrongUsageException(func_71518_a(sender));

		// The view is opened on the sender entity, which is cast to a player further down, so
		// other senders such as the console are rejected here.
		if (!(sender.func_174793_f() instanceof EntityPlayerMP))
			throw new CommandException("Only a player can open another player's backpack.");

		// Only the lower bound is checked here; the upper bound depends on the backpack's slot
		// count and is checked once the backpack is found.
		int page = 1;
		if (args.length == 2) {
			try {
				page = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				throw new WrongUsageException(func_71518_a(sender));
			}

			if (page < 1)
				throw new WrongUsageException(func_71518_a(sender));
		}

		EntityPlayerMP viewer = (EntityPlayerMP) sender.func_174793_f();
		EntityPlayerMP target = null;

		// A failed online lookup is swallowed on purpose, leaving the target null so the offline
		// path runs.
		try {
			target = CommandBase.func_184888_a(server, sender, args[0]);
		} catch (CommandException e) {
			// Not online - fall through to the offline lookup below.
		}

		if (target != null) {
			BackpackCompat.Worn worn = BackpackCompat.worn(target);

			if (worn == null)
				throw new CommandException(target.func_70005_c_() + " is not wearing a backpack.");

			// Checked before the view is opened, so an out-of-range page never reaches
			// BackpackView.
			checkPage(page, worn.items.getSlots());
			viewer.func_71007_a(BackpackView.live(target, worn, page));
			EvtaRel.LOGGER.info("[Backsee] " + viewer.func_70005_c_() + " opened " + target.func_70005_c_() + "'s backpack");
			return;
		}

		// A null result means the name matches no one who has joined, which is reported
		// differently from an online player who cannot be opened.
		GameProfile offline = KnownPlayers.resolve(server, args[0]);

		if (offline == null)
			throw new WrongUsageException("No player called '" + args[0] + "' has joined this server. Usage: "
					+ func_71518_a(sender));

		/* If they are online but not found above, opening the file would clobber
		 * their live state. */
		if (server.func_184103_al().func_177451_a(offline.getId()) != null)
			throw new CommandException(offline.getName() + " is online but could not be opened. Usage: "
					+ func_71518_a(sender));

		OfflineEdits.Record record = OfflineEdits.open(server, offline);

		// A missing backpack in the saved record means nothing was worn at logout.
		if (record.backpack == null)
			throw new CommandException(offline.getName() + " was not wearing a backpack when they logged out.");

		checkPage(page, record.backpack.getSlots());
		viewer.func_71007_a(BackpackView.offline(record, page));
		// The viewer is told that edits are deferred, since the target is not present to receive
		// them now.
		viewer.func_145747_a(new TextComponentString(TextFormatting.GRAY + offline.getName()
				+ " is offline - any changes you make are applied when they next log in."));
		EvtaRel.LOGGER.info("[Backsee] " + viewer.func_70005_c_() + " opened " + offline.getName() + "'s backpack (offline)");
	}

	private static void checkPage(int page, int slots) throws CommandException {
		// The page count comes from BackpackView.pages; for example, if it returns 2, page 3 fails
		// with "That backpack only has 2 pages." and page 1 or 2 passes.
		int pages = BackpackView.pages(slots);

		if (page > pages)
			throw new CommandException("That backpack only has " + pages + (pages == 1 ? " page." : " pages."));
	}

	@Override
	public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
		// Completion only offers known player names, and only while the first argument is typed.
		return args.length == 1 ? CommandBase.func_175762_a(args, KnownPlayers.names(server)) : Collections.emptyList();
	}

	@Override
	public boolean func_82358_a(String[] args, int index) {
		// True only for the first argument position.
		return index == 0;
	}
}
