/*
 * Saves and restores vanish, disguise and skin state as one pretty-printed JSON object with the
 * sections "vanished", "disguises" and "skins", each keyed by a player UUID string. load finds the
 * file through DataFolder, reads it or the old world-folder copy, and hands the parsed maps to
 * VanishManager and DisguiseManager. save takes snapshots from those same managers and writes them
 * back. load must run first, because it sets the shared file field that save checks.
 */
package evtarel.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import evtarel.EvtaRel;
import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Persists EvtaRel's runtime state to {@code evtarel/state.json}.
 *
 * <p>Saved: vanished players (uuid → stored string), active disguises (uuid →
 * GameProfile with textures), and skins (uuid → GameProfile with textures).
 */
public final class StateStore {
    private static final String FILE_NAME = "state.json";
    /** Name of the file as kept inside the world save. */
    private static final String LEGACY_FILE_NAME = "evtarel_state.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set by load before any reading happens, so save still has a target even if parsing later
     * fails; null until load runs.
     */
    private static File file;

    private StateStore() {
    }

    public static void load(MinecraftServer server) {
        try {
            file = DataFolder.file(server, FILE_NAME);
            File legacy = DataFolder.legacy(server, LEGACY_FILE_NAME);
            // Prefers the copy in the evtarel folder. Null means neither file exists, and load
            // returns with nothing restored.
            File source = DataFolder.toRead(file, legacy);
            if (source == null) {
                return;
            }
            String json = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();

            // Each stored string is kept as given. A missing section yields an empty map.
            Map<UUID, String> vanished = new HashMap<>();
            if (root.has("vanished")) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("vanished").entrySet()) {
                    vanished.put(UUID.fromString(e.getKey()), e.getValue().getAsString());
                }
            }
            Map<UUID, GameProfile> disguises = readProfiles(root, "disguises");
            Map<UUID, GameProfile> skins = readProfiles(root, "skins");

            // The managers are called only after all three sections have parsed, so a malformed
            // entry in any section leaves all state unrestored rather than half-loaded.
            VanishManager.restore(vanished);
            DisguiseManager.restore(disguises);
            DisguiseManager.restoreSkins(skins);
            EvtaRel.LOGGER.info("Restored " + vanished.size() + " vanished, " + disguises.size()
                    + " disguised and " + skins.size() + " re-skinned player(s) from " + source.getName());

            // The legacy copy has been read — persist it into its new home and move the
            // old one aside so it cannot shadow later changes.
            if (source == legacy) {
                // save runs before the rename. If the rename then fails, the new file already
                // exists and toRead picks it first on the next load.
                save();
                DataFolder.retireLegacy(legacy);
            }
        } catch (Throwable t) {
            // Throwable also covers a malformed UUID string, a missing "id" or "name" key, and
            // JSON of the wrong shape, not just I/O errors.
            EvtaRel.LOGGER.warn("Could not read " + FILE_NAME + " - starting with no saved vanish/disguise state", t);
        }
    }

    public static void save() {
        // Without a prior load there is no path to write to, so any earlier call does nothing.
        if (file == null) {
            return;
        }
        try {
            JsonObject root = new JsonObject();

            JsonObject vanished = new JsonObject();
            for (Map.Entry<UUID, String> e : VanishManager.snapshot().entrySet()) {
                vanished.addProperty(e.getKey().toString(), e.getValue());
            }
            root.add("vanished", vanished);

            root.add("disguises", writeProfiles(DisguiseManager.snapshot()));
            root.add("skins", writeProfiles(DisguiseManager.snapshotSkins()));

            // write to a temp file, then move it over the real one
            File tmp = new File(file.getParentFile(), FILE_NAME + ".tmp");
            // The full JSON goes to state.json.tmp first and is then moved over state.json, so a
            // failed write leaves the previous state.json unchanged.
            Files.write(tmp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable t) {
            EvtaRel.LOGGER.warn("Could not write " + FILE_NAME + " - vanish/disguise state may not survive a restart", t);
        }
    }

    private static Map<UUID, GameProfile> readProfiles(JsonObject root, String section) {
        Map<UUID, GameProfile> out = new HashMap<>();
        if (!root.has(section)) {
            return out;
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject(section).entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject();
            // The profile's id and name come from the stored object, while the map key is the
            // owning player. The two can differ, as with a disguise.
            GameProfile profile = new GameProfile(UUID.fromString(d.get("id").getAsString()),
                    d.get("name").getAsString());
            if (d.has("textures")) {
                for (JsonElement t : d.getAsJsonArray("textures")) {
                    JsonObject tex = t.getAsJsonObject();
                    // An absent signature is passed on as null.
                    String signature = tex.has("signature") ? tex.get("signature").getAsString() : null;
                    profile.getProperties().put("textures",
                            new Property("textures", tex.get("value").getAsString(), signature));
                }
            }
            out.put(UUID.fromString(e.getKey()), profile);
        }
        return out;
    }

    private static JsonObject writeProfiles(Map<UUID, GameProfile> profiles) {
        JsonObject section = new JsonObject();
        for (Map.Entry<UUID, GameProfile> e : profiles.entrySet()) {
            GameProfile profile = e.getValue();
            JsonObject d = new JsonObject();
            d.addProperty("id", profile.getId().toString());
            d.addProperty("name", profile.getName());
            JsonArray textures = new JsonArray();
            // Only properties under "textures" are written, so any other profile properties are
            // not saved. The "textures" array is always present, empty when there are none.
            for (Property p : profile.getProperties().get("textures")) {
                JsonObject tex = new JsonObject();
                tex.addProperty("value", p.getValue());
                if (p.hasSignature()) {
                    tex.addProperty("signature", p.getSignature());
                }
                textures.add(tex);
            }
            d.add("textures", textures);
            section.add(e.getKey().toString(), d);
        }
        return section;
    }
}
