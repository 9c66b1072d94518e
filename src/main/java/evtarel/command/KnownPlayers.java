package evtarel.command;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import evtarel.warn.WarningManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * The list of player names shown for tab-completion, and the lookup of a typed
 * name to a profile.
 *
 * Built from the server's online names, the names it still remembers from
 * recent play, and the names in the warning list.
 */
public final class KnownPlayers {

    private KnownPlayers() {
    }

    /** Days of server-remembered names kept for tab-completion. 0 = every cached name. */
    private static int recentDays = 30;

    /**
     * Without this cache every tab press would re-read usercache.json; setRecentDays and a changed
     * day count still force a fresh read.
     */
    private static final long CACHE_MILLIS = 30_000L;

    private static List<String> recentCache = Collections.emptyList();
    private static long recentCacheTime;
    /**
     * -1 is a value setRecentDays can never store, because it clamps to 0 or more, so the first
     * call always reads.
     */
    private static int recentCacheDays = -1;

    public static void setRecentDays(int days) {
        recentDays = Math.max(0, days);
        // Zeroing the timestamp makes the next recentNames call read again, even when the day
        // count did not change.
        recentCacheTime = 0L;
    }

    public static List<String> names(MinecraftServer server) {
        // The set drops a name that several sources list and keeps first-seen order: online names,
        // then recent ones, then warned ones. Names that differ only in case are both kept.
        Set<String> names = new LinkedHashSet<>();
        Collections.addAll(names, server.func_71213_z());
        names.addAll(recentNames(server));
        names.addAll(WarningManager.getWarnedNames());
        return new ArrayList<>(names);
    }

    /**
     * Names of players seen within the last recentDays days. The result is
     * cached and read again at most once per CACHE_MILLIS.
     */
    private static synchronized List<String> recentNames(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Both the age and the day count must match. A cache built for another recentDays is never
        // returned.
        if (now - recentCacheTime < CACHE_MILLIS && recentCacheDays == recentDays) {
            return recentCache;
        }

        List<String> out = new ArrayList<>();
        try {
            if (recentDays == 0) {
                Collections.addAll(out, server.func_152358_ax().func_152654_a());
            } else {
                readRecentFromFile(server, now, out);
            }
        } catch (Throwable ignored) {
            // Completion must never take the server down.
        }

        // A failed or partial read is cached like a good one and stands until the next refresh.
        recentCache = out;
        recentCacheTime = now;
        recentCacheDays = recentDays;
        return out;
    }

    /**
     * usercache.json writes expiresOn a month after a name's last use, so
     * subtracting a month recovers that time.
     */
    private static void readRecentFromFile(MinecraftServer server, long now, List<String> out) throws Exception {
        File file = server.func_71209_f("usercache.json");
        if (!file.isFile()) return;

        // A new formatter on every read, so no SimpleDateFormat instance is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);
        // With recentDays = 30 the cutoff is now minus 2,592,000,000 ms. That is past
        // Integer.MAX_VALUE, so the product is kept in long.
        long cutoff = now - recentDays * 86_400_000L;

        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.has("name") || !entry.has("expiresOn")) continue;
            try {
                Date expires = format.parse(entry.get("expiresOn").getAsString());
                Calendar lastLogin = Calendar.getInstance();
                lastLogin.setTime(expires);
                // Calendar month arithmetic clamps the day: an expiry on the 31st maps to the last
                // day of a shorter previous month.
                lastLogin.add(Calendar.MONTH, -1);
                if (lastLogin.getTimeInMillis() >= cutoff) {
                    out.add(entry.get("name").getAsString());
                }
            } catch (Exception ignored) {
                // Malformed date. Treat as not recent.
            }
        }
    }

    /**
     * Resolves a typed player name to a profile: a connected player outranks
     * everything, then the server cache, then a name stored in the warning list.
     * Returns null when none of them knows the name.
     */
    @Nullable
    public static GameProfile resolve(MinecraftServer server, String name) {
        EntityPlayerMP online = server.func_184103_al().func_152612_a(name);
        if (online != null) {
            return online.func_146103_bH();
        }
        GameProfile cached = server.func_152358_ax().func_152655_a(name);
        // A cached profile without an id is passed over, so the warning list can still answer.
        if (cached != null && cached.getId() != null) {
            return cached;
        }
        UUID stored = WarningManager.findByStoredName(name);
        if (stored != null) {
            return new GameProfile(stored, WarningManager.getStoredName(stored));
        }
        return null;
    }
}
