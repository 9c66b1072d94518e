/* Stand-in for Mojang's account services (authlib's profile repository and session service): it answers from
 * accounts.json in the server folder, [{"name":..., "id":..., "textures":{"value":..., "signature":...}}].
 * Names it does not list are not found. */
package com.mojang.authlib.yggdrasil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.Agent;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.ProfileLookupCallback;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.properties.Property;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Where authlib queries Mojang's web API, each lookup here rereads the whole file, so edits count
 * at once.
 */
public class AccountsFile implements GameProfileRepository, MinecraftSessionService {
    private final File file;

    public AccountsFile(File file) {
        this.file = file;
    }

    private JsonObject account(String name, UUID id) {
        if (!file.isFile()) {
            return null;
        }
        try {
            for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (name != null && o.get("name").getAsString().equalsIgnoreCase(name)
                        || id != null && id.equals(parseId(o.get("id").getAsString()))) {
                    return o;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        return null;
    }

    private static UUID parseId(String id) {
        return UUID.fromString(id.length() == 32
                ? id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5") : id);
    }

    /** The listed account with this name, with its textures, or null. */
    public GameProfile findByName(String name) {
        JsonObject o = account(name, null);
        return o == null ? null : fill(new GameProfile(parseId(o.get("id").getAsString()),
                o.get("name").getAsString()), o);
    }

    private static GameProfile fill(GameProfile profile, JsonObject account) {
        if (account.has("textures")) {
            JsonObject t = account.getAsJsonObject("textures");
            profile.getProperties().put("textures", new Property("textures", t.get("value").getAsString(),
                    t.has("signature") ? t.get("signature").getAsString() : null));
        }
        return profile;
    }

    @Override
    public void findProfilesByNames(String[] names, Agent agent, ProfileLookupCallback callback) {
        for (String name : names) {
            JsonObject o = account(name, null);
            if (o != null) {
                callback.onProfileLookupSucceeded(new GameProfile(parseId(o.get("id").getAsString()),
                        o.get("name").getAsString()));
            } else {
                // Authlib passes a ProfileNotFoundException here; this stub passes a plain
                // Exception.
                callback.onProfileLookupFailed(new GameProfile(null, name), new Exception("Profile not found"));
            }
        }
    }

    @Override
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) {
        // requireSecure is ignored and the file's signature, if any, is used; authlib asks for
        // signed textures only when it is true.
        JsonObject o = account(null, profile.getId());
        if (o == null) {
            return profile;
        }
        GameProfile filled = new GameProfile(profile.getId(), profile.getName());
        return fill(filled, o);
    }
}
