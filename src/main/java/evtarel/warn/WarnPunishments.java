/*
 * Reads the warnings section of a Forge config file into a list of punishments keyed by warning
 * count, and in the same pass hands other settings to their owners: warning expiry to
 * WarningManager, the tab-completion window to KnownPlayers, and the MineSkin key and endpoint to
 * MineSkin. setConfigFile must be called before load; without a file, load only empties the list.
 * parseDuration turns text like 1d12h into milliseconds for both tempban lines and the expiry
 * option. apply picks the punishment for an active warning count, carries it out through
 * Moderation and returns wording for the moderator.
 */
package evtarel.warn;

import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
import evtarel.disguise.MineSkin;
import evtarel.moderation.Moderation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.config.Configuration;

/**
 * Automatic punishments for warning counts, read from the config file.
 * <p>
 * One line per punishment: {@code <count> <kick|tempban|ban> [duration]},
 * e.g. {@code 3 kick}, {@code 5 tempban 1d}, {@code 8 ban}. Durations look like
 * {@code 30s}, {@code 10min}, {@code 2h}, {@code 1d}, {@code 1w}, {@code 1m} (a
 * month = 30 days), {@code 1y} (a year = 365 days) or combinations of these
 * such as {@code 1d12h}, {@code 1h 30min} or the simpler {@code 1d 12h}. When a
 * player's active (unexpired) warning count equals one of the counts, that
 * punishment is applied.
 */
public final class WarnPunishments {

    public enum Type { KICK, TEMPBAN, BAN }

    /**
     * One parsed config line. durationMillis is positive and durationText non-empty only for
     * TEMPBAN; KICK and BAN carry 0 and "". durationText is the lowercased, space-joined text from
     * the line, so the report echoes it, e.g. "1d 12h".
     */
    public static final class Punishment {
        final int count;
        final Type type;
        final long durationMillis;
        final String durationText;

        Punishment(int count, Type type, long durationMillis, String durationText) {
            this.count = count;
            this.type = type;
            this.durationMillis = durationMillis;
            this.durationText = durationText;
        }
    }

    private static final String CATEGORY = "warnings";

    /** Written as default content when the option is missing. */
    private static final String[] DEFAULT_PUNISHMENTS = {
        "3 kick",
        "5 tempban 1d",
        "6 tempban 90d",
    };

    /**
     * "min" comes before "m" in the alternation so "10min" matches as minutes; with "m" first,
     * "10m" would match and the leftover "in" would make parseDuration fail.
     */
    private static final Pattern DURATION_PART =
        Pattern.compile("(\\d+)(min|y|m|w|d|h|s)");

    private static File configFile;
    /**
     * Kept in config order, which matters because apply lets a later line for the same count win.
     */
    private static final List<Punishment> PUNISHMENTS = new ArrayList<>();
    /**
     * load passes the current text as the default, so a missing option is written back with
     * whatever text is in effect; %count% and %message% are substituted by fill.
     */
    private static String kickMessage = "You were kicked for reaching %count% warnings. Latest warning: %message%";
    private static String banReason = "Reached %count% warnings. Latest warning: %message%";

    private WarnPunishments() {}

    public static void setConfigFile(File file) {
        configFile = file;
    }

    /** (Re)load the punishments from disk. */
    public static void load() {
        // Cleared before anything else so a missing file leaves no punishments rather than those
        // from the previous load.
        PUNISHMENTS.clear();
        if (configFile == null) {
            return;
        }
        try {
            Configuration cfg = new Configuration(configFile);
            cfg.load();
            // When the option is absent the defaults are returned and added to the config; an
            // empty list yields no punishments.
            String[] lines = cfg.getStringList("punishments", CATEGORY, DEFAULT_PUNISHMENTS,
                "Automatic punishments when a player reaches exactly this many warnings.\n"
                + "One per line: <count> <kick|tempban|ban> [duration]\n"
                + "Durations: 30s, 10min, 2h, 1d, 1w, 1m (30 days), 1y, or combined "
                + "like 1d12h or 1d 12h.\n"
                + "Examples: \"3 kick\", \"5 tempban 1d\", \"8 ban\". "
                + "Leave the list empty for none.");
            kickMessage = cfg.getString("kickMessage", CATEGORY, kickMessage,
                "Shown to a kicked player. %count% = number of warnings, "
                + "%message% = the latest warning's message.");
            banReason = cfg.getString("banReason", CATEGORY, banReason,
                "Ban reason for temp bans and bans (shown on the ban screen and in "
                + "banned-players.json).\n%count% = number of warnings, "
                + "%message% = the latest warning's message.");
            // Trimmed and lowercased; empty or "never" keeps 0, which WarningManager treats as
            // never expiring.
            String expiry = cfg.getString("warningExpiry", CATEGORY, "90d",
                "How long a warning counts toward automatic punishments, e.g. 30d, 90d, 6m, 1y.\n"
                + "Expired warnings stay in /warnlist (marked expired) but no longer count.\n"
                + "Leave empty for warnings that never expire.").trim().toLowerCase(Locale.ROOT);
            long expiryMillis = 0L;
            if (!expiry.isEmpty() && !expiry.equals("never")) {
                expiryMillis = parseDuration(expiry);
                // parseDuration signals bad input with -1, so it is turned back into 0 (no expiry)
                // before being passed on.
                if (expiryMillis <= 0L) {
                    EvtaRel.LOGGER.warn("Ignoring warningExpiry '" + expiry + "' in "
                        + configFile.getName() + " - expected something like 90d. "
                        + "Warnings will not expire.");
                    expiryMillis = 0L;
                }
            }
            WarningManager.setExpiry(expiryMillis);
            // getInt keeps the value within 0 to 36500.
            KnownPlayers.setRecentDays(cfg.getInt("tabCompleteDays", "general", 30, 0, 36500,
                "Tab completion of offline player names only offers players who joined "
                + "within this many days.\nOnline players and players with warnings are always "
                + "offered. Typing an older player's\nfull name still works. 0 = offer every "
                + "player the server has ever seen."));
            MineSkin.setApiKey(cfg.getString("mineskinApiKey", "skins", "",
                "Needed for /skin <image link>. Minecraft only shows skins signed by Mojang, "
                + "so the image is\nuploaded through MineSkin, which returns a signed skin. Get an "
                + "API key\nfrom https://mineskin.org and paste it here. /skin <player name> "
                + "works without a key.").trim());
            MineSkin.setEndpoint(cfg.getString("mineskinEndpoint", "skins", MineSkin.DEFAULT_ENDPOINT,
                "The MineSkin API address that /skin <image link> posts to.").trim());
            // Only writes when one of the getters above added a missing option, so defaults show
            // up in the file once instead of being rewritten on every load.
            if (cfg.hasChanged()) {
                cfg.save();
            }
            // Lines that fail to parse are logged and skipped but left unchanged in the file.
            for (String line : lines) {
                Punishment p = parse(line);
                if (p != null) {
                    PUNISHMENTS.add(p);
                } else {
                    EvtaRel.LOGGER.warn("Ignoring warning punishment '" + line + "' in "
                        + configFile.getName()
                        + " - expected something like \"3 kick\", \"5 tempban 1d\" or \"8 ban\".");
                }
            }
            EvtaRel.LOGGER.info("Loaded " + PUNISHMENTS.size() + " automatic warning punishment(s).");
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not read warning punishments from " + configFile
                + " - none will be applied", t);
        }
    }

    @Nullable
    private static Punishment parse(String line) {
        // Trimmed, lowercased and split on runs of whitespace: " 5  TempBan 1D " gives ["5",
        // "tempban", "1d"].
        String[] parts = line.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (parts.length < 2) {
            return null;
        }
        int count;
        try {
            count = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        // Counts below 1 are rejected.
        if (count < 1) {
            return null;
        }
        switch (parts[1]) {
            case "kick":
                // kick and ban take no further tokens, so "3 kick 1d" is rejected rather than
                // having its duration ignored.
                return parts.length == 2 ? new Punishment(count, Type.KICK, 0L, "") : null;
            case "ban":
                return parts.length == 2 ? new Punishment(count, Type.BAN, 0L, "") : null;
            case "tempban":
                if (parts.length < 3) {
                    return null;
                }
                // The remaining tokens are rejoined so durations written with spaces survive the
                // split: "5 tempban 1d 12h" gives "1d 12h", which parses to 86,400,000 +
                // 43,200,000 = 129,600,000 ms.
                String durationText = String.join(" ", Arrays.copyOfRange(parts, 2, parts.length));
                long millis = parseDuration(durationText);
                return millis > 0L ? new Punishment(count, Type.TEMPBAN, millis, durationText) : null;
            default:
                return null;
        }
    }

    /**
     * Parses a duration such as "30s", "10min", "2h", "1d", "1w", "1m" (30 days),
     * "1y" (365 days), or a combination such as "1d12h" or "1d 12h".
     *
     * @return the length in milliseconds, or -1 if it isn't a valid duration
     *         (an empty string never parses)
     */
    public static long parseDuration(String text) {
        // Removing all whitespace first lets parts be separated by spaces.
        text = text.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return -1L;
        }
        Matcher m = DURATION_PART.matcher(text);
        long total = 0L;
        int consumed = 0;
        // Each match must start exactly where the previous one ended, tracked by consumed. For
        // "1d12h", "1d" spans 0 to 2 and "12h" spans 2 to 5; for "1dx2h", "2h" starts at 3 instead
        // of 2, giving -1.
        while (m.find()) {
            if (m.start() != consumed) {
                return -1L; // stray characters between duration parts
            }
            consumed = m.end();
            long n = Long.parseLong(m.group(1));
            switch (m.group(2)) {
                case "s": total += n * 1_000L; break;
                case "min": total += n * 60_000L; break;
                case "h": total += n * 3_600_000L; break;
                case "d": total += n * 86_400_000L; break;
                case "w": total += n * 7L * 86_400_000L; break;
                case "m": total += n * 30L * 86_400_000L; break;
                case "y": total += n * 365L * 86_400_000L; break;
                default: return -1L;
            }
        }
        // Trailing text fails the length check ("2hx"), text with no match leaves consumed at 0
        // ("abc"), and a zero total such as "0d" is rejected.
        return consumed == text.length() && total > 0L ? total : -1L;
    }

    /**
     * Applies the configured punishment for {@code count} active warnings, if any.
     *
     * @return wording like "kicked" / "temp-banned for 1d" / "banned" for the
     *         report back to the moderator, or null if nothing is configured for
     *         that count
     */
    @Nullable
    public static String apply(MinecraftServer server, GameProfile target, int count,
                               String latestMessage, String byName) {
        // The whole list is scanned rather than stopping at the first match, so the last line with
        // this count is used.
        Punishment p = null;
        for (Punishment candidate : PUNISHMENTS) {
            if (candidate.count == count) {
                p = candidate;  // later lines for the same count win
            }
        }
        if (p == null) {
            return null;
        }
        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        // Both templates are filled up front although only one is used, depending on the type.
        String filledKick = fill(kickMessage, count, latestMessage);
        String filledReason = fill(banReason, count, latestMessage);
        switch (p.type) {
            case KICK:
                // A null lookup means the target is not online; a kick is then skipped and not
                // kept for their next join, and the moderator only sees the returned wording.
                if (online == null) {
                    return "not kicked (offline)";
                }
                Moderation.kick(online, filledKick,
                    byName + " (automatic, " + count + " warnings)");
                return "kicked";
            case TEMPBAN:
            case BAN:
                // Bans go by profile, so they are applied whether or not the target is online.
                // TEMPBAN passes its configured length and BAN passes 0; the text after the reason
                // names the moderator and the count, e.g. "Mod (automatic, 5 warnings)".
                Moderation.ban(server, target, filledReason,
                    p.type == Type.TEMPBAN ? p.durationMillis : 0L,
                    byName + " (automatic, " + count + " warnings)");
                return p.type == Type.TEMPBAN
                    ? "temp-banned for " + p.durationText
                    : "banned";
        }
        return null;
    }

    /**
     * %count% is replaced before the message is inserted, so a literal %count% inside the warning
     * message is left as it is. With count 5, "Reached %count% warnings" becomes "Reached 5
     * warnings".
     */
    private static String fill(String template, int count, String message) {
        return template.replace("%count%", String.valueOf(count))
                       .replace("%message%", message);
    }
}
