/*
 * Lists active player or IP bans in pages of six, newest ban first. The arguments pick the list
 * and the page. playerRows or ipRows then build Row objects from the server's ban lists and drop
 * entries whose end date has already passed. The executor sorts the rows by ban time, clamps the
 * page, and prints a header, two chat lines per ban and a footer. The footer arrows are clickable
 * components that rerun /banlist with the neighbouring page number, so paging goes back through
 * the same argument parsing.
 */
package evtarel.command.moderation;

import com.mojang.authlib.GameProfile;

import evtarel.command.SkinCommand;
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

/** Shows all currently active bans as a paginated list with ban times, the
 *  names known on banned IPs, and who issued each ban. */
public class BanListCommand extends CommandBase {

    /**
     * Each ban takes two chat lines, so a full page prints twelve lines between the header and the
     * footer.
     */
    private static final int PER_PAGE = 6;

    @Override public String func_71517_b() { return "banlist"; }

    @Override public String func_71518_a(ICommandSender sender) { return "/banlist [players|ips] [page]"; }

    @Override public int func_82362_a() { return 3; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, this.func_71517_b());
    }

    /**
     * Pairs a display label with its ban entry and caches the ban time in epoch milliseconds, so
     * the sort comparator reads a plain field.
     */
    private static final class Row {
        final String label;
        final UserListEntryBan<?> entry;
        final long bannedOn;

        Row(String label, UserListEntryBan<?> entry) {
            this.label = label;
            this.entry = entry;
            Date on = Moderation.bannedOn(entry);
            // A ban with no recorded time gets 0, which sorts it after every dated ban in the
            // newest-first order and also suppresses its hover text below.
            this.bannedOn = on == null ? 0 : on.getTime();
        }
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // At most two arguments are allowed: a list kind and a page, in either order.
        if (args.length > 2) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }

        boolean ips = false;
        int page = 1;
        // Arguments are read in order, so a later kind word overrides an earlier one. Anything
        // that is not 'ips' or 'players' must parse as an integer, and the last number wins, so
        // '/banlist 2 5' asks for page 5.
        for (String arg : args) {
            String lower = arg.toLowerCase(Locale.ROOT);
            if (lower.equals("ips")) {
                ips = true;
            } else if (lower.equals("players")) {
                ips = false;
            } else {
                try {
                    page = Integer.parseInt(lower);
                } catch (NumberFormatException e) {
                    throw new WrongUsageException(this.func_71518_a(sender));
                }
            }
        }

        List<Row> rows = ips ? ipRows(server) : playerRows(server);
        // Reversing the ascending comparator puts the largest timestamp, the most recent ban,
        // first.
        rows.sort(Comparator.comparingLong((Row r) -> r.bannedOn).reversed());

        String kind = ips ? "ips" : "players";
        // Ceiling division with a floor of one page: 13 rows give (13 + 5) / 6 = 3 pages, and 0
        // rows still give 1, so the footer reads 1/1.
        int pages = Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE);
        // Clamps the request into 1..pages, so 0, negatives or too-large numbers show the first or
        // last page instead of failing; with 13 rows, page 9 becomes 3.
        page = Math.max(1, Math.min(page, pages));

        String line = TextFormatting.GOLD + "" + TextFormatting.STRIKETHROUGH;
        sender.func_145747_a(new TextComponentString(line + "--------" + TextFormatting.RESET + " "
                + TextFormatting.RED + TextFormatting.BOLD + (ips ? "Banned IPs" : "Banned players")
                + TextFormatting.RESET + TextFormatting.GRAY + " (" + rows.size() + ") "
                + line + "--------"));
        // With no rows, the loop below runs over an empty sublist and only the footer follows this
        // notice.
        if (rows.isEmpty()) {
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY
                    + (ips ? "No IP addresses are banned." : "No players are banned.")));
        }

        long now = System.currentTimeMillis();
        // Page 3 of 13 rows takes subList(12, 13); the min keeps the last page from running past
        // the end of the list.
        for (Row row : rows.subList((page - 1) * PER_PAGE, Math.min(rows.size(), page * PER_PAGE))) {
            Date end = row.entry.func_73680_d();
            String left;
            if (end == null) {
                left = TextFormatting.RED + "Permanent";
            } else {
                // Remaining time is floored at one second, so a ban that expires between the
                // filter and this line never shows zero or a negative duration.
                left = TextFormatting.RED + WarningManager.formatAge(Math.max(end.getTime() - now, 1000))
                        + TextFormatting.GRAY + " left";
            }

            String by = Moderation.bannedBy(row.entry);
            // A null or empty reason falls back to Moderation.DEFAULT_BAN_REASON.
            String reason = row.entry.func_73686_f() == null || row.entry.func_73686_f().isEmpty()
                    ? Moderation.DEFAULT_BAN_REASON : row.entry.func_73686_f();

            // The issuer part is left out entirely when Moderation.bannedBy returns null.
            TextComponentString line1 = new TextComponentString(
                    TextFormatting.YELLOW + row.label + TextFormatting.DARK_GRAY + " - " + left
                            + (by == null ? "" : TextFormatting.DARK_GRAY + " | " + TextFormatting.GRAY
                            + "by " + TextFormatting.WHITE + by));
            // Only bans with a known time get a hover saying how long ago they were issued.
            if (row.bannedOn > 0) {
                line1.func_150255_a(new Style().func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new TextComponentString(TextFormatting.GRAY + "Banned "
                                + WarningManager.formatAge(now - row.bannedOn) + " ago"))));
            }
            sender.func_145747_a(line1);
            sender.func_145747_a(new TextComponentString("  " + TextFormatting.GRAY + "Reason: "
                    + TextFormatting.WHITE + reason));
        }

        ITextComponent footer = new TextComponentString(line + "------" + TextFormatting.RESET + " ");
        // On the first page the previous arrow is drawn inert. Otherwise, clicking it from page 3
        // of the IP list runs '/banlist ips 2'.
        footer.func_150257_a(arrow("\u00ab", page > 1, "/banlist " + kind + " " + (page - 1), "Previous page"));
        footer.func_150257_a(new TextComponentString(TextFormatting.GRAY + " Page " + TextFormatting.YELLOW + page
                + TextFormatting.GRAY + "/" + TextFormatting.YELLOW + pages + " "));
        footer.func_150257_a(arrow("\u00bb", page < pages, "/banlist " + kind + " " + (page + 1), "Next page"));
        footer.func_150257_a(new TextComponentString(" " + line + "------"));
        sender.func_145747_a(footer);
    }

    /**
     * Inactive arrows are dark grey with no click or hover. Active ones are bold gold, run the
     * given command when clicked and show the hover label.
     */
    private static ITextComponent arrow(String symbol, boolean active, String command, String hover) {
        TextComponentString component = new TextComponentString(symbol);
        if (!active) {
            component.func_150255_a(new Style().func_150238_a(TextFormatting.DARK_GRAY));
            return component;
        }
        component.func_150255_a(new Style()
                .func_150238_a(TextFormatting.GOLD).func_150227_a(true)
                .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new TextComponentString(TextFormatting.YELLOW + hover))));
        return component;
    }

    /** Active player bans, labelled with the profile name (the list key as a fallback). */
    private static List<Row> playerRows(MinecraftServer server) {
        UserListBans list = server.func_184103_al().func_152608_h();
        long now = System.currentTimeMillis();
        List<Row> rows = new ArrayList<>();
        // Each key is resolved to a profile and then to its entry, and keys that no longer resolve
        // to either are skipped.
        for (String name : list.func_152685_a()) {
            GameProfile profile = list.func_152703_a(name);
            if (profile == null) continue;
            UserListEntryBan<?> entry = list.func_152683_b(profile);
            if (entry == null) continue;
            // Timed bans whose end has already passed are skipped; bans with no end date are
            // permanent and kept.
            if (entry.func_73680_d() != null && entry.func_73680_d().getTime() < now) continue;
            rows.add(new Row(profile.getName() != null ? profile.getName() : name, entry));
        }
        return rows;
    }

    /** Active IP bans, labelled with the IP plus the usernames known on it. */
    private static List<Row> ipRows(MinecraftServer server) {
        UserListIPBans list = server.func_184103_al().func_72363_f();
        long now = System.currentTimeMillis();
        List<Row> rows = new ArrayList<>();
        for (String ip : list.func_152685_a()) {
            UserListEntryBan<?> entry = list.func_152683_b(ip);
            if (entry == null) continue;
            // Same expiry filter as in playerRows.
            if (entry.func_73680_d() != null && entry.func_73680_d().getTime() < now) continue;
            // Names seen on this IP are appended in grey, so the label itself carries formatting
            // codes.
            List<String> names = SkinCommand.KnownIps.namesOn(ip);
            rows.add(new Row(ip + (names.isEmpty() ? "" : TextFormatting.GRAY + " ("
                    + String.join(", ", names) + ")"), entry));
        }
        return rows;
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only the first argument is completed, with the two list kinds; page numbers are never
        // suggested.
        return args.length == 1
                ? CommandBase.func_175762_a(args, Arrays.asList("players", "ips"))
                : Collections.emptyList();
    }
}
