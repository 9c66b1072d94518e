/*
 * Builds a paged chat listing of the active player bans or IP bans for /banlist. Execution reads
 * the optional kind and page arguments and collects rows from the server's player or IP ban list
 * through playerRows or ipRows, which drop expired entries. It sorts the rows newest ban first,
 * then prints a header with the total count, six entries per page, and a footer whose clickable
 * arrows rerun the command for the neighbouring page. Row pairs each ban entry with a display
 * label and a precomputed ban time, so sorting and the hover text use the same value.
 */
package evtarel.command;

import com.mojang.authlib.GameProfile;

import evtarel.moderation.KnownIps;
import evtarel.moderation.Moderation;
import evtarel.warn.WarningManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.UserListBans;
import net.minecraft.server.management.UserListEntryBan;
import net.minecraft.server.management.UserListIPBans;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

/**
 * /banlist [players|ips] [page] - lists banned players or IPs with the source and
 * remaining time.
 */
public class BanListCommand extends CommandBase {

    /**
     * Each ban takes two chat lines (summary and reason), so a full page prints twelve entry
     * lines.
     */
    private static final int PER_PAGE = 6;

    @Override public String func_71517_b() { return "banlist"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/banlist [players|ips] [page]"; }
    @Override public int func_82362_a() { return 3; }
    /**
     * Permission is checked against the same level 3 that the required-level override reports.
     */
    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, func_71517_b());
    }

    /** Normalised ban row shared by player bans and IP bans. */
    private static final class Row {
        final String label;
        final UserListEntryBan<?> entry;
        final long bannedOn;

        Row(String label, UserListEntryBan<?> entry) {
            this.label = label;
            this.entry = entry;
            Date on = Moderation.bannedOn(entry);
            // A ban with no recorded date gets 0, which sorts it last in the newest-first order
            // and suppresses its "Banned ... ago" hover.
            this.bannedOn = on == null ? 0L : on.getTime();
        }
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // At most two arguments are accepted, in any order.
        if (args.length > 2) throw new WrongUsageException(func_71518_a(sender));

        boolean ips = false;
        int page = 1;
        // Arguments are read left to right, so a later keyword or number overrides an earlier one:
        // "ips players" lists players.
        for (String arg : args) {
            String lowered = arg.toLowerCase(Locale.ROOT);
            if (lowered.equals("ips")) {
                ips = true;
            } else if (lowered.equals("players")) {
                ips = false;
            } else {
                try {
                    // Any word other than the two keywords must be an integer; zero or negative
                    // pages pass here and are clamped below.
                    page = Integer.parseInt(lowered);
                } catch (NumberFormatException e) {
                    throw new WrongUsageException(func_71518_a(sender));
                }
            }
        }

        List<Row> rows = ips ? ipRows(server) : playerRows(server);
        rows.sort(Comparator.comparingLong((Row r) -> r.bannedOn).reversed());

        String kind = ips ? "ips" : "players";
        // Ceiling division with a floor of one page, so an empty list still shows "Page 1/1"; 13
        // rows give (13 + 5) / 6 = 3 pages.
        int pages = Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE);
        // Clamping keeps the subList bounds valid: with 3 pages, page 9 shows page 3 and page 0
        // shows page 1.
        page = Math.max(1, Math.min(page, pages));

        String line = TextFormatting.GOLD + "" + TextFormatting.STRIKETHROUGH;
        sender.func_145747_a(new TextComponentString(line + "--------" + TextFormatting.RESET + " "
                + TextFormatting.RED + TextFormatting.BOLD
                + (ips ? "Banned IPs" : "Banned players")
                + TextFormatting.RESET + TextFormatting.GRAY + " (" + rows.size() + ") "
                + line + "--------"));

        if (rows.isEmpty()) {
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY
                    + (ips ? "No IP addresses are banned." : "No players are banned.")));
        }

        long now = System.currentTimeMillis();
        // For page 2 of 13 rows this takes indices 6 up to 12 (exclusive), the seventh to twelfth
        // newest bans.
        for (Row row : rows.subList((page - 1) * PER_PAGE, Math.min(rows.size(), page * PER_PAGE))) {
            Date end = row.entry.func_73680_d();
            String left = end == null
                    ? TextFormatting.RED + "Permanent"
                    : TextFormatting.RED + WarningManager.formatAge(Math.max(end.getTime() - now, 1000L))
                            + TextFormatting.GRAY + " left";
            String by = Moderation.bannedBy(row.entry);
            // A null or empty reason shows Moderation's default ban reason instead.
            String reason = row.entry.func_73686_f() == null || row.entry.func_73686_f().isEmpty()
                    ? Moderation.DEFAULT_BAN_REASON : row.entry.func_73686_f();

            TextComponentString first = new TextComponentString(TextFormatting.YELLOW + row.label
                    + TextFormatting.DARK_GRAY + " - " + left
                    + (by == null ? "" : TextFormatting.DARK_GRAY + " | " + TextFormatting.GRAY
                            + "by " + TextFormatting.WHITE + by));
            // The hover with the ban's age is attached only when a ban date was known.
            if (row.bannedOn > 0) {
                first.func_150255_a(new Style().func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new TextComponentString(TextFormatting.GRAY + "Banned "
                                + WarningManager.formatAge(now - row.bannedOn) + " ago"))));
            }
            sender.func_145747_a(first);
            sender.func_145747_a(new TextComponentString("  " + TextFormatting.GRAY + "Reason: "
                    + TextFormatting.WHITE + reason));
        }

        ITextComponent footer = new TextComponentString(line + "------" + TextFormatting.RESET + " ");
        // On page 1 the previous command would point at page 0, but the arrow is inactive there
        // and carries no click action.
        footer.func_150257_a(arrow("\u00ab", page > 1, "/banlist " + kind + " " + (page - 1), "Previous page"));
        footer.func_150257_a(new TextComponentString(TextFormatting.GRAY + " Page "
                + TextFormatting.YELLOW + page + TextFormatting.GRAY + "/" + TextFormatting.YELLOW + pages + " "));
        footer.func_150257_a(arrow("\u00bb", page < pages, "/banlist " + kind + " " + (page + 1), "Next page"));
        footer.func_150257_a(new TextComponentString(" " + line + "------"));
        sender.func_145747_a(footer);
    }

    /**
     * Builds one footer arrow: inactive arrows are plain dark gray with no click or hover, active
     * ones are bold gold and run the given command when clicked.
     */
    private static ITextComponent arrow(String symbol, boolean active, String command, String hover) {
        TextComponentString c = new TextComponentString(symbol);
        if (!active) {
            c.func_150255_a(new Style().func_150238_a(TextFormatting.DARK_GRAY));
            return c;
        }
        c.func_150255_a(new Style().func_150238_a(TextFormatting.GOLD).func_150227_a(true)
                .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new TextComponentString(TextFormatting.YELLOW + hover))));
        return c;
    }

    @SuppressWarnings("unchecked")
    private static List<Row> playerRows(MinecraftServer server) {
        UserListBans list = server.func_184103_al().func_152608_h();
        long now = System.currentTimeMillis();
        List<Row> rows = new ArrayList<>();
        // Each banned name is resolved to a profile and then to its ban entry; names that resolve
        // to neither are skipped.
        for (String name : list.func_152685_a()) {
            GameProfile profile = list.func_152703_a(name);
            if (profile == null) continue;
            UserListEntryBan<?> entry = list.func_152683_b(profile);
            if (entry == null) continue;
            // Expired bans are only skipped, not removed, so they are left out of both the header
            // count and the pages.
            if (entry.func_73680_d() != null && entry.func_73680_d().getTime() < now) continue; // expired
            // The list's own key is used as the label when the profile carries no name.
            rows.add(new Row(profile.getName() == null ? name : profile.getName(), entry));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static List<Row> ipRows(MinecraftServer server) {
        UserListIPBans list = server.func_184103_al().func_72363_f();
        long now = System.currentTimeMillis();
        List<Row> rows = new ArrayList<>();
        for (String ip : list.func_152685_a()) {
            UserListEntryBan<?> entry = list.func_152683_b(ip);
            if (entry == null) continue;
            if (entry.func_73680_d() != null && entry.func_73680_d().getTime() < now) continue; // expired
            // Player names seen on this address are appended in gray after the address, joined
            // with commas.
            List<String> names = KnownIps.namesOn(ip);
            String label = ip + (names.isEmpty() ? "" : TextFormatting.GRAY + " (" + String.join(", ", names) + ")");
            rows.add(new Row(label, entry));
        }
        return rows;
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos targetPos) {
        // Only the first argument completes, to the two list kinds; page numbers get no
        // suggestions.
        return args.length == 1 ? func_175762_a(args, Arrays.asList("players", "ips"))
                : Collections.emptyList();
    }
}
