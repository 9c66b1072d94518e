package evtarel.warn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.storage.DataFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * The warning store: which player was warned, by whom, when, for why and with
 * what message.
 * <p>
 * Warnings are persisted immediately in {@code warnings.json} in the mod's data
 * folder, keyed by player UUID. The player gets the in-game notification at the
 * moment of the warning if they are online, and otherwise as soon as they join.
 * If a moderator withdraws a warning again before it was delivered, the player
 * will never see it at all.
 */
public final class WarningManager {

    /** Permission level needed for the warning commands. */
    public static final int PERMISSION_LEVEL = 2;

    private static final String FILE_NAME = "warnings.json";
    private static final String LEGACY_FILE_NAME = "evtarel_warnings.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Every field except delivered is fixed at creation. delivered only changes from false to
     * true, in deliverPending.
     */
    public static final class Warning {
        /** Epoch millis the warning was issued at. */
        public final long time;
        /** Name of the moderator who issued it. */
        public final String byName;
        /** UUID of that moderator, or null if there is none. */
        @Nullable
        public final UUID byId;
        /** Free-text internal note. */
        public final String reason;
        /** The warning text the player receives. */
        public final String message;
        /** True once the player has been shown the notification. */
        boolean delivered;

        Warning(long time, String byName, @Nullable UUID byId,
                String reason, String message, boolean delivered) {
            this.time = time;
            this.byName = byName;
            this.byId = byId;
            this.reason = reason;
            this.message = message;
            this.delivered = delivered;
        }
    }

    /** All warnings of one player, plus the last name we knew them by. */
    private static final class Record {
        String name;
        final List<Warning> warnings = new ArrayList<>();

        Record(String name) {
            this.name = name;
        }
    }

    /**
     * Insertion order is kept. findByStoredName therefore returns the earliest-inserted record
     * when two share a name, and the file is written in a stable order.
     */
    private static final Map<UUID, Record> RECORDS = new LinkedHashMap<>();
    private static File file;

    private WarningManager() {}

    /**
     * Warnings older than this many milliseconds no longer count toward automatic
     * punishments (0 = never expire). Configured via the warningExpiry option.
     */
    private static long expiryMillis = 0L;

    public static void setExpiry(long millis) {
        // Negative values are clamped to 0, which disables expiry.
        expiryMillis = Math.max(0L, millis);
    }

    public static boolean isExpired(Warning warning, long now) {
        // A warning expires as soon as its age reaches expiryMillis. With 90d, a warning issued
        // exactly 90 days ago no longer counts.
        return expiryMillis > 0L && now - warning.time >= expiryMillis;
    }

    /** The number of active (not expired) warnings of that player. */
    public static int countActive(UUID playerId) {
        // now is taken once, so every warning is judged against the same instant.
        long now = System.currentTimeMillis();
        int active = 0;
        for (Warning w : getWarnings(playerId)) {
            if (!isExpired(w, now)) {
                active++;
            }
        }
        return active;
    }

    /** All warnings of one player, oldest first. Empty if there are none. */
    public static List<Warning> getWarnings(UUID playerId) {
        Record record = RECORDS.get(playerId);
        // A read-only view rather than a copy. Later adds and removals show through it, and
        // indices shift after a removal.
        return record == null
            ? Collections.emptyList()
            : Collections.unmodifiableList(record.warnings);
    }

    /**
     * Matches a name against the stored names of all warned players
     * case-insensitively. Returns the UUID of the first match.
     */
    @Nullable
    public static UUID findByStoredName(String name) {
        // Linear scan; the first case-insensitive match in insertion order wins.
        for (Map.Entry<UUID, Record> e : RECORDS.entrySet()) {
            if (e.getValue().name.equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The last name the given player was known under, or null if never warned. */
    @Nullable
    public static String getStoredName(UUID playerId) {
        Record record = RECORDS.get(playerId);
        return record == null ? null : record.name;
    }

    /** Names of all players that have at least one warning. */
    public static List<String> getWarnedNames() {
        List<String> names = new ArrayList<>();
        for (Record record : RECORDS.values()) {
            names.add(record.name);
        }
        return names;
    }

    /**
     * Adds one warning and persists it.
     * <p>
     * If the target is online right now, the notification is delivered at the
     * moment of the warning, otherwise it waits for their next join. In both
     * cases the warning is stored immediately.
     *
     * @return the number of active warnings, shown in the notification
     */
    public static int addWarning(MinecraftServer server, GameProfile target,
                                 String byName, @Nullable UUID byId,
                                 String reason, String message) {
        Record record = RECORDS.get(target.getId());
        if (record == null) {
            record = new Record(target.getName());
            RECORDS.put(target.getId(), record);
        }
        // Refreshed for existing records too, so the stored name tracks renames.
        record.name = target.getName();

        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        // delivered is true only when the target is online now. Otherwise deliverPending shows the
        // warning on the next join.
        Warning warning = new Warning(System.currentTimeMillis(), byName, byId,
            reason, message, online != null);
        record.warnings.add(warning);
        // Counted after adding, so the new warning is included: a third active warning yields 3.
        int count = countActive(target.getId());
        save();

        if (online != null) {
            online.func_145747_a(playerNotice(message, count, false));
        }

        EvtaRel.LOGGER.info("[Warn] " + byName + " warned " + target.getName()
            + " (" + target.getId() + ") - message: " + message
            + " - reason: " + reason + " - active warnings: " + count
            + " (of " + record.warnings.size() + " in total)");
        return count;
    }

    /**
     * Called on join by the event handler. Delivers all warnings that were not
     * yet seen, i.e. everything warned while the player was offline.
     */
    public static void deliverPending(EntityPlayerMP player) {
        Record record = RECORDS.get(player.func_110124_au());
        if (record == null) {
            return;
        }
        record.name = player.func_70005_c_();
        boolean changed = false;
        long now = System.currentTimeMillis();
        // Counts the active warnings up to and including the current one in list order. Example:
        // three warnings with the first expired and the last two pending; the pending notices read
        // #1 and #2.
        int activeSoFar = 0;
        for (int i = 0; i < record.warnings.size(); i++) {
            Warning warning = record.warnings.get(i);
            if (!isExpired(warning, now)) {
                activeSoFar++;
            }
            if (!warning.delivered) {
                player.func_145747_a(playerNotice(warning.message,
                    Math.max(activeSoFar, 1), true));
                warning.delivered = true;
                changed = true;
            }
        }
        // Only saved when something was delivered, so an ordinary join causes no write.
        if (changed) {
            save();
        }
    }

    private static ITextComponent playerNotice(String message, int number, boolean whileAway) {
        return new TextComponentString(
            TextFormatting.GOLD + "[" + TextFormatting.RED + "Warning" + TextFormatting.GOLD + "] "
            + TextFormatting.YELLOW
            + (whileAway ? "While you were away, you received a warning for " : "You received a warning for ")
            + TextFormatting.RED + message + TextFormatting.YELLOW + "."
            + TextFormatting.GOLD + " (Warning #" + number + ")");
    }

    /**
     * Removes one warning (by zero-based index in {@link #getWarnings}).
     *
     * @return the removed warning, or null if there was none under that index
     */
    @Nullable
    public static Warning removeWarning(UUID playerId, int index) {
        Record record = RECORDS.get(playerId);
        // The index is zero-based, while the log line below numbers warnings from 1.
        if (record == null || index < 0 || index >= record.warnings.size()) {
            return null;
        }
        Warning removed = record.warnings.remove(index);
        // Removing the last warning drops the whole record. The player then disappears from
        // getWarnedNames and from the name lookups.
        if (record.warnings.isEmpty()) {
            RECORDS.remove(playerId);
        }
        save();
        EvtaRel.LOGGER.info("[Warn] Removed warning #" + (index + 1) + " ("
            + removed.message + ") from " + record.name + " (" + playerId + ")");
        return removed;
    }

    /** Formats an age in milliseconds as "3y 2m 5d 4h 12min 22s" (only nonzero parts). */
    public static String formatAge(long millis) {
        // Months are 30 days and years 365 days, as in parseDuration. Example: 400 days gives "1y
        // 1m 5d". Negative input clamps to 0 and yields "0s".
        long seconds = Math.max(0L, millis / 1_000L);
        long years = seconds / (365L * 86_400L);
        seconds %= 365L * 86_400L;
        long months = seconds / (30L * 86_400L);
        seconds %= 30L * 86_400L;
        long days = seconds / 86_400L;
        seconds %= 86_400L;
        long hours = seconds / 3_600L;
        seconds %= 3_600L;
        long minutes = seconds / 60L;
        seconds %= 60L;
        StringBuilder out = new StringBuilder();
        append(out, years, "y");
        append(out, months, "m");
        append(out, days, "d");
        append(out, hours, "h");
        append(out, minutes, "min");
        append(out, seconds, "s");
        return out.length() == 0 ? "0s" : out.toString();
    }

    private static void append(StringBuilder out, long value, String unit) {
        if (value > 0L) {
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(value).append(unit);
        }
    }

    /** Loads the store for the freshly started server. */
    public static void load(MinecraftServer server) {
        // Cleared first, so an empty or missing file leaves nothing from a previous server.
        RECORDS.clear();
        try {
            // file is set before any read, so later saves go to warnings.json even when the data
            // came from the legacy file.
            file = DataFolder.file(server, FILE_NAME);
            File legacy = DataFolder.legacy(server, LEGACY_FILE_NAME);
            File source = DataFolder.toRead(file, legacy);
            if (source == null) {
                return; // no warnings recorded yet
            }
            String json = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            int total = 0;
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                // A malformed or incomplete player entry, or warning, skips only itself, so the
                // next save keeps the rest.
                try {
                    JsonObject p = e.getValue().getAsJsonObject();
                    Record record = new Record(p.get("name").getAsString());
                    for (JsonElement w : p.getAsJsonArray("warnings")) {
                        try {
                            JsonObject o = w.getAsJsonObject();
                            record.warnings.add(new Warning(
                                o.get("time").getAsLong(),
                                o.get("by").getAsString(),
                                o.has("byId") ? UUID.fromString(o.get("byId").getAsString()) : null,
                                o.get("reason").getAsString(),
                                o.get("message").getAsString(),
                                // warnings without a "delivered" flag count as already delivered
                                !o.has("delivered") || o.get("delivered").getAsBoolean()));
                            total++;
                        } catch (RuntimeException bad) {
                            EvtaRel.LOGGER.warn("Skipped an unreadable warning of " + e.getKey() + " in " + source.getName(), bad);
                        }
                    }
                    RECORDS.put(UUID.fromString(e.getKey()), record);
                } catch (RuntimeException bad) {
                    EvtaRel.LOGGER.warn("Skipped the unreadable entry " + e.getKey() + " in " + source.getName(), bad);
                }
            }
            EvtaRel.LOGGER.info("Loaded " + total + " warning(s) for " + RECORDS.size()
                + " player(s) from " + source.getName());
            if (source == legacy) {
                save();              // create the new file once...
                DataFolder.retireLegacy(legacy); // ...then retire the old one
            }
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not read " + FILE_NAME
                + " - starting with no warnings loaded", t);
        }
    }

    /** Writes the store to disk. Failures are logged instead of crashing the server. */
    private static void save() {
        // Before load has set the file, nothing is written and changes stay in memory only.
        if (file == null) {
            return;
        }
        try {
            JsonObject root = new JsonObject();
            for (Map.Entry<UUID, Record> e : RECORDS.entrySet()) {
                JsonObject p = new JsonObject();
                p.addProperty("name", e.getValue().name);
                JsonArray list = new JsonArray();
                for (Warning w : e.getValue().warnings) {
                    JsonObject o = new JsonObject();
                    o.addProperty("time", w.time);
                    o.addProperty("by", w.byName);
                    if (w.byId != null) {
                        o.addProperty("byId", w.byId.toString());
                    }
                    o.addProperty("reason", w.reason);
                    o.addProperty("message", w.message);
                    // delivered is always written. Only entries without the flag are treated as
                    // delivered on load.
                    o.addProperty("delivered", w.delivered);
                    list.add(o);
                }
                p.add("warnings", list);
                root.add(e.getKey().toString(), p);
            }
            // Written to a temp file and then moved over the target, so a failure while writing
            // leaves the previous warnings.json intact.
            File tmp = new File(file.getParentFile(), FILE_NAME + ".tmp");
            Files.write(tmp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not write " + FILE_NAME
                + " - the latest warning may be lost on restart", t);
        }
    }
}
