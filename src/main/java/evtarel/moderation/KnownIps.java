/*
 * Keeps, for each player UUID, the last name and IP seen at login in an in-memory map. load sets
 * the server, clears the map and refills it from a JSON file in the data folder. Each login that
 * brings a new name or IP updates the map and rewrites the whole file. The lookups by name or by
 * IP read only the map, so they return nothing until load or some logins have filled it.
 */
package evtarel.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import evtarel.EvtaRel;
import evtarel.storage.DataFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/**
 * Remembers every player's last known IP so IPs can be banned by IP or alt accounts found by
 * IP. Stored in {@value #FILE} in the mod's data folder.
 */
public final class KnownIps {

    /**
     * Pretty printing makes the saved file indented, one entry object per UUID.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "player-ips.json";

    /** uuid -> [name, ip]. */
    private static final Map<UUID, String[]> LAST = new LinkedHashMap<>();
    /**
     * Set only by load. Until then, logins are ignored and save does nothing.
     */
    private static MinecraftServer server;

    private KnownIps() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP) || server == null) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        String ip = ipOf(player);

        if (ip == null || ip.isEmpty()) {
            return;
        }

        // Comparing old against new skips the put and the file rewrite when both name and IP are
        // unchanged.
        String[] old = LAST.get(player.func_110124_au());

        if (old != null && old[0].equals(player.func_70005_c_()) && old[1].equals(ip)) {
            return;
        }

        // A changed name or IP replaces the existing entry in place, keeping its original position
        // in the iteration order.
        LAST.put(player.func_110124_au(), new String[] { player.func_70005_c_(), ip });
        save();
    }

    @Nullable
    public static String ipOf(EntityPlayerMP player) {
        // Every link in the connection chain is checked for null first. Any exception, not only
        // null, also yields null, which onLogin treats as "no IP".
        try {
            return player.field_71135_a == null || player.field_71135_a.field_147371_a == null
                || player.field_71135_a.field_147371_a.func_74430_c() == null ? null : player.func_71114_r();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Last known IP for a known player by name, or null. */
    @Nullable
    public static String ipOf(String name) {
        // The name match ignores case and returns the first match in map order, so two UUIDs that
        // share a name give the earlier entry's IP.
        for (String[] e : LAST.values()) {
            if (e[0].equalsIgnoreCase(name)) {
                return e[1];
            }
        }

        return null;
    }

    /** Every known player that last connected from this IP. */
    public static List<String> namesOn(String ip) {
        List<String> out = new ArrayList<>();

        for (String[] e : LAST.values()) {
            // The IP match is exact and case-sensitive. An IP with no entries gives an empty list
            // rather than null.
            if (e[1].equals(ip)) {
                out.add(e[0]);
            }
        }

        return out;
    }

    public static void load(MinecraftServer srv) {
        server = srv;
        // The map is cleared before reading, so a missing file leaves it empty. A read that fails
        // partway keeps whatever entries were added before the failure.
        LAST.clear();

        File file = DataFolder.file(srv, FILE);

        if (!file.isFile()) {
            return;
        }

        try {
            // Expected shape: an object keyed by UUID string, each value holding "name" and "ip"
            // strings. A bad UUID key or a missing field throws and is caught below.
            JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();

            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                JsonObject d = e.getValue().getAsJsonObject();
                LAST.put(UUID.fromString(e.getKey()), new String[] { d.get("name").getAsString(), d.get("ip").getAsString() });
            }
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not read " + file, t);
        }
    }

    private static void save() {
        if (server == null) {
            return;
        }

        // The entire map is serialised on every save, not just the changed entry.
        JsonObject root = new JsonObject();

        for (Map.Entry<UUID, String[]> e : LAST.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("name", e.getValue()[0]);
            d.addProperty("ip", e.getValue()[1]);
            root.add(e.getKey().toString(), d);
        }

        File file = DataFolder.file(server, FILE);

        try {
            Files.write(file.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not save " + file, t);
        }
    }

    /** True if the given text looks like an IPv4 or IPv6 address. */
    public static boolean looksLikeIp(String text) {
        String t = text.toLowerCase(Locale.ROOT);
        return t.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (t.contains(":") && t.matches("[0-9a-f:.%]+"));
    }
}
