/* Stand-in for Minecraft 1.12.2's PlayerProfileCache (host class): usercache.json in vanilla's format, each
 * entry expiring a month after the last join; a name it does not hold is asked of the account service. */
package net.minecraft.server.management;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.Agent;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.ProfileLookupCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PlayerProfileCache {
    private static final class Entry {
        final GameProfile profile;
        final Date expires;

        Entry(GameProfile profile, Date expires) {
            this.profile = profile;
            this.expires = expires;
        }
    }

    private final Map<String, Entry> byName = new LinkedHashMap<>();
    private final GameProfileRepository repository;
    private final File file;

    public PlayerProfileCache(GameProfileRepository repository, File file) {
        this.repository = repository;
        this.file = file;
        if (file.isFile()) {
            try {
                for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    GameProfile profile = new GameProfile(UUID.fromString(o.get("uuid").getAsString()),
                            o.get("name").getAsString());
                    byName.put(profile.getName().toLowerCase(Locale.ROOT),
                            new Entry(profile, format().parse(o.get("expiresOn").getAsString())));
                }
            } catch (IOException | ParseException e) {
                // Here an unreadable file fails construction; vanilla Minecraft ignores such a
                // cache file and starts empty.
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);
    }

    /** addEntry: the profile was just used; it expires a month from now. */
    public void func_152649_a(GameProfile profile) {
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.MONTH, 1);
        byName.values().removeIf(e -> e.profile.getId().equals(profile.getId()));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), new Entry(profile, expires.getTime()));
        save();
    }

    /** getGameProfileForUsername */
    public GameProfile func_152655_a(String name) {
        Entry entry = byName.get(name.toLowerCase(Locale.ROOT));
        if (entry != null && entry.expires.before(new Date())) {
            byName.remove(name.toLowerCase(Locale.ROOT));
            save();
            entry = null;
        }
        if (entry != null) {
            return entry.profile;
        }
        final GameProfile[] found = new GameProfile[1];
        repository.findProfilesByNames(new String[] {name}, Agent.MINECRAFT, new ProfileLookupCallback() {
            @Override
            public void onProfileLookupSucceeded(GameProfile profile) {
                found[0] = profile;
            }

            @Override
            public void onProfileLookupFailed(GameProfile profile, Exception exception) {
            }
        });
        // No offline fallback here: vanilla Minecraft, in offline mode, makes a profile from the
        // name when the lookup finds none.
        if (found[0] != null) {
            func_152649_a(found[0]);
        }
        return found[0];
    }

    /** getUsernames */
    public String[] func_152654_a() {
        return byName.values().stream().map(e -> e.profile.getName()).toArray(String[]::new);
    }

    private void save() {
        // Every entry is written; vanilla Minecraft saves at most 1000 of the most recently used.
        JsonArray array = new JsonArray();
        for (Entry e : byName.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", e.profile.getName());
            o.addProperty("uuid", e.profile.getId().toString());
            o.addProperty("expiresOn", format().format(e.expires));
            array.add(o);
        }
        try {
            Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(array)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }
}
