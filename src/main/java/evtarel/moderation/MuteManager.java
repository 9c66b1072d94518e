/*
 * Keeps per-player mutes, one global chat-mute flag and a chat bypass list keyed by UUID in
 * memory, and mirrors them to a JSON file. load must run first: it resets all state, resolves the
 * file and fills the maps, and until then save returns early, so changes stay in memory only. Each
 * change that alters state rewrites the whole file through a temporary file. Timed mutes are
 * dropped lazily when isMuted, getMute, findMutedIdByName or getMutedNames finds them expired, and
 * load skips them.
 */
package evtarel.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import evtarel.EvtaRel;
import evtarel.storage.DataFolder;
import evtarel.warn.WarningManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * Mutes, the global chat mute &amp; the chat bypass list, persisted in
 * {@code mutes.json} in the data folder and loaded on server start.
 */
public final class MuteManager {

    private static final String FILE_NAME = "mutes.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** One muted player. {@code expireTime} {@code 0} means a permanent mute. */
    public static final class MuteEntry {

        public final UUID targetId;
        public final String targetName;
        public final String byName;
        public final String reason;
        public final long creationTime;
        /**
         * Any non-positive value, not only 0, counts as permanent in both isExpired and
         * timeLeftText.
         */
        public final long expireTime;

        public MuteEntry(UUID targetId, String targetName, String byName, String reason, long creationTime, long expireTime) {
            this.targetId = targetId;
            this.targetName = targetName;
            this.byName = byName;
            this.reason = reason;
            this.creationTime = creationTime;
            this.expireTime = expireTime;
        }

        public boolean isExpired() {
            // Expired from the millisecond now reaches expireTime; for example, expireTime 5000 at
            // now 5000 is already expired.
            return expireTime > 0L && System.currentTimeMillis() >= expireTime;
        }

        /** "Permanent", or how long the mute has left. */
        public String timeLeftText() {
            if (expireTime <= 0L) {
                return "Permanent";
            }
            long left = expireTime - System.currentTimeMillis();
            // Clamped to at least one second, so a mute about to run out, or past its end but not
            // yet removed, shows "1 second left"-style text instead of zero or a negative age.
            return WarningManager.formatAge(Math.max(left, 1000L)) + " left";
        }
    }

    /**
     * One entry per target UUID; a new mute for the same player replaces the old one.
     */
    private static final Map<UUID, MuteEntry> MUTES = new ConcurrentHashMap<>();
    /**
     * Values are the names given when the bypass was added, kept only for listing.
     */
    private static final Map<UUID, String> BYPASSES = new ConcurrentHashMap<>();
    private static boolean chatMuted = false;

    /**
     * Stays null until load runs; save uses it as its "loaded" check.
     */
    private static File file;

    private MuteManager() {
    }

    // ---- mutes --------------------------------------------------------

    public static boolean isMuted(UUID uuid) {
        if (uuid == null) {
            return false;
        }
        MuteEntry entry = MUTES.get(uuid);
        if (entry == null) {
            return false;
        }
        // lazily cleans a timed mute up once it ran out
        if (entry.isExpired()) {
            // Removing here also rewrites the file, so the finished mute is gone from disk too.
            MUTES.remove(uuid);
            save();
            return false;
        }
        return true;
    }

    public static boolean isMuted(EntityPlayerMP player) {
        return player != null && isMuted(player.func_110124_au());
    }

    @Nullable
    public static MuteEntry getMute(UUID uuid) {
        // Going through isMuted first means an expired entry is removed and null is returned
        // instead of a stale mute.
        if (!isMuted(uuid)) {
            return null;
        }
        return MUTES.get(uuid);
    }

    public static MuteEntry mute(UUID uuid, String name, String byName, String reason, long durationMillis) {
        long now = System.currentTimeMillis();
        // A non-positive duration gives expire 0, a permanent mute; for example, 60000 ms at now
        // 1,000,000 gives expire 1,060,000.
        long expire = durationMillis > 0L ? now + durationMillis : 0L;
        MuteEntry entry = new MuteEntry(uuid, name, byName, reason, now, expire);
        MUTES.put(uuid, entry);
        save();
        return entry;
    }

    @Nullable
    public static MuteEntry unmute(UUID uuid) {
        // Returns the removed entry even if it had already expired; the file is only rewritten
        // when something was actually removed.
        MuteEntry removed = MUTES.remove(uuid);
        if (removed != null) {
            save();
        }
        return removed;
    }

    @Nullable
    public static UUID findMutedIdByName(String name) {
        // Matches the name recorded at mute time, ignoring case, and stops at the first match; if
        // that match has expired it is removed and null is returned without looking further.
        for (MuteEntry entry : MUTES.values()) {
            if (entry.targetName.equalsIgnoreCase(name)) {
                if (entry.isExpired()) {
                    MUTES.remove(entry.targetId);
                    save();
                    return null;
                }
                return entry.targetId;
            }
        }
        return null;
    }

    public static List<String> getMutedNames() {
        List<String> list = new ArrayList<>();
        boolean changed = false;
        // Removing from a ConcurrentHashMap while iterating its values does not throw; the file is
        // saved once after the loop rather than per removal.
        for (MuteEntry entry : MUTES.values()) {
            if (entry.isExpired()) {
                MUTES.remove(entry.targetId);
                changed = true;
                continue;
            }
            list.add(entry.targetName);
        }
        if (changed) {
            save();
        }
        return list;
    }

    // ---- global chat mute ---------------------------------------------

    public static boolean isChatMuted() {
        return chatMuted;
    }

    public static void setChatMuted(boolean muted) {
        chatMuted = muted;
        save();
    }

    // ---- chat bypass ---------------------------------------------------

    public static boolean hasBypass(UUID uuid) {
        return uuid != null && BYPASSES.containsKey(uuid);
    }

    /** @return the bypass state right after toggling (true = now has it) */
    public static boolean toggleBypass(UUID uuid, String name) {
        if (BYPASSES.containsKey(uuid)) {
            BYPASSES.remove(uuid);
            save();
            return false;
        }
        BYPASSES.put(uuid, name);
        save();
        return true;
    }

    public static boolean addBypass(UUID uuid, String name) {
        // put returns the previous value, so null means a new bypass; for an existing one the
        // stored name is still overwritten in memory, but false is returned and nothing is saved
        // until a later change.
        if (BYPASSES.put(uuid, name) == null) {
            save();
            return true;
        }
        return false;
    }

    public static boolean removeBypass(UUID uuid) {
        if (BYPASSES.remove(uuid) != null) {
            save();
            return true;
        }
        return false;
    }

    public static List<String> getBypassNames() {
        // A copy, so callers cannot change the map through it; its order follows the map and is
        // unspecified.
        return new ArrayList<>(BYPASSES.values());
    }

    // ---- persistence ---------------------------------------------------

    public static void load(MinecraftServer server) {
        // Clearing first makes a reload reflect only the file; when the file is missing, state
        // stays empty but file is already set, so the next change writes it.
        MUTES.clear();
        BYPASSES.clear();
        chatMuted = false;

        file = DataFolder.file(server, FILE_NAME);
        if (!file.isFile()) {
            return;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // A root that is not a JSON object throws here and is caught below, leaving everything
            // empty.
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();

            if (root.has("chatMuted")) {
                chatMuted = root.get("chatMuted").getAsBoolean();
            }

            if (root.has("bypasses")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("bypasses").entrySet()) {
                    // A malformed key or value skips only that entry, so the next save keeps the
                    // rest.
                    try {
                        BYPASSES.put(UUID.fromString(e.getKey()), e.getValue().getAsString());
                    } catch (RuntimeException bad) {
                        EvtaRel.LOGGER.warn("Skipped the unreadable bypass " + e.getKey() + " in " + FILE_NAME, bad);
                    }
                }
            }

            if (root.has("mutes")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("mutes").entrySet()) {
                    // A malformed or incomplete mute skips only that entry, as for bypasses.
                    try {
                        JsonObject d = e.getValue().getAsJsonObject();
                        MuteEntry entry = new MuteEntry(
                                UUID.fromString(e.getKey()),
                                d.get("name").getAsString(),
                                d.get("by").getAsString(),
                                d.get("reason").getAsString(),
                                d.get("time").getAsLong(),
                                d.has("expire") ? d.get("expire").getAsLong() : 0L);
                        // don't bring already-finished mutes back into memory
                        if (!entry.isExpired()) {
                            MUTES.put(entry.targetId, entry);
                        }
                    } catch (RuntimeException bad) {
                        EvtaRel.LOGGER.warn("Skipped the unreadable mute " + e.getKey() + " in " + FILE_NAME, bad);
                    }
                }
            }

            EvtaRel.LOGGER.info("Loaded " + MUTES.size() + " active mute(s) and " + BYPASSES.size()
                    + " chat bypass(es). Global chat muted: " + chatMuted);
        } catch (Throwable t) {
            // Anything read before the failure stays loaded, and since file is set, the next save
            // overwrites the file with what is in memory.
            EvtaRel.LOGGER.warn("Could not read " + FILE_NAME, t);
        }
    }

    private static void save() {
        if (file == null) {
            return; // not loaded yet
        }
        try {
            JsonObject root = new JsonObject();
            // All three sections are always written, even when empty, so load finds the same shape
            // back.
            root.addProperty("chatMuted", chatMuted);

            JsonObject bypasses = new JsonObject();
            for (Map.Entry<UUID, String> e : BYPASSES.entrySet()) {
                bypasses.addProperty(e.getKey().toString(), e.getValue());
            }
            root.add("bypasses", bypasses);

            JsonObject mutes = new JsonObject();
            for (Map.Entry<UUID, MuteEntry> e : MUTES.entrySet()) {
                MuteEntry entry = e.getValue();
                JsonObject d = new JsonObject();
                d.addProperty("name", entry.targetName);
                d.addProperty("by", entry.byName);
                d.addProperty("reason", entry.reason);
                d.addProperty("time", entry.creationTime);
                // Written even when 0, which load reads back as permanent.
                d.addProperty("expire", entry.expireTime);
                mutes.add(e.getKey().toString(), d);
            }
            root.add("mutes", mutes);

            // The JSON goes to a temporary file in the same folder first and then replaces
            // mutes.json, so a failure while writing leaves the previous file as it was.
            File tmp = new File(file.getParentFile(), FILE_NAME + ".tmp");
            Files.write(tmp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable t) {
            // Failures are only logged; the in-memory state is kept and the next change tries to
            // write again.
            EvtaRel.LOGGER.warn("Could not write " + FILE_NAME, t);
        }
    }
}
