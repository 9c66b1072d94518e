package evtarel.disguise;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

/**
 * Turns a player-supplied image link into a signed skin profile via the
 * MineSkin API.
 *
 * <p>MineSkin requires an API key, so skin links only work once
 * {@code skins.mineskinApiKey} is set. The image must be a 64x64
 * classic/slim skin PNG.
 */
public final class MineSkin {

    public static final String DEFAULT_ENDPOINT = "https://api.mineskin.org/v2/generate";
    private static String endpoint = DEFAULT_ENDPOINT;
    /**
     * An empty string stands for "no key"; setApiKey never stores null, so hasApiKey can call
     * isEmpty without a null check.
     */
    private static String apiKey = "";

    private MineSkin() {}

    /** Sets the MineSkin API key. Not optional: skin links need it. */
    public static void setApiKey(String key) {
        // Null becomes "", which keeps apiKey non-null for hasApiKey and the Authorization header.
        apiKey = (key == null) ? "" : key;
    }

    /** Sets the MineSkin API address; empty means the default. */
    public static void setEndpoint(String url) {
        endpoint = (url == null || url.isEmpty()) ? DEFAULT_ENDPOINT : url;
    }

    /** Whether a MineSkin API key has been configured. */
    public static boolean hasApiKey() {
        return !apiKey.isEmpty();
    }

    /** A skin-resolution failure with a message meant for the player. */
    public static final class SkinException extends Exception {
        SkinException(String message) {
            super(message);
        }
    }

    /**
     * Builds a signed skin profile from an image link, blocking until
     * MineSkin responds.
     *
     * @param imageUrl the link to a skin image
     * @param slim     whether the skin uses the slim (Alex) arm model
     * @throws SkinException with a player-facing message on any failure
     */
    public static GameProfile fromUrl(String imageUrl, boolean slim) throws SkinException {
        // Checked before any request is built, so a missing key fails at once with a config hint
        // instead of a network round trip.
        if (!hasApiKey()) {
            throw new SkinException("Skin links need a MineSkin API key. Set skins.mineskinApiKey in config/evtarel.cfg and restart.");
        }
        JsonObject body = new JsonObject();
        body.addProperty("url", imageUrl);
        body.addProperty("variant", slim ? "slim" : "classic");
        body.addProperty("visibility", "unlisted");

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(endpoint).openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(10000);
            // Connecting may take up to 10 s; the response may then take up to 60 s.
            con.setReadTimeout(60000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("User-Agent", "EvtaRel/1.0");
            con.setRequestProperty("Authorization", "Bearer " + apiKey);

            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            int status = con.getResponseCode();
            // HttpURLConnection.getInputStream throws on status 400 and above, so those statuses
            // read the error stream; a null error stream reads as "".
            String text = read(status >= 400 ? con.getErrorStream() : con.getInputStream());
            JsonObject json = null;
            try {
                // Empty text or a body that is not a JSON object throws here and leaves json null.
                json = new JsonParser().parse(text).getAsJsonObject();
            } catch (Throwable ignored) {
                // Leave json null; the status and error paths handle it.
            }

            // Key and rate-limit statuses come before the generic check, so they get their own
            // message even when the body was not JSON.
            if (status == 401 || status == 403) {
                throw new SkinException("MineSkin refused the API key. Check skins.mineskinApiKey in config/evtarel.cfg.");
            }
            if (status == 429) {
                throw new SkinException("MineSkin is busy (too many requests). Try again in a minute.");
            }
            if (status >= 400 || json == null) {
                throw new SkinException("MineSkin could not make a skin from that link" + errorText(json) + ". The link must go straight to a 64x64 PNG skin image.");
            }

            // A success status is not enough; the body must still hold both value and signature.
            Property textures = texturesOf(json);
            if (textures == null) {
                throw new SkinException("MineSkin did not return a skin" + errorText(json) + ".");
            }
            GameProfile profile = new GameProfile(UUID.randomUUID(), "the linked image");
            profile.getProperties().put("textures", textures);
            return profile;
        } catch (SkinException e) {
            throw e;
        } catch (Throwable t) {
            // Any other failure, including timeouts and a bad link, becomes one SkinException with
            // the error's class name and message.
            throw new SkinException("Could not reach MineSkin: " + t.getClass().getSimpleName() + (t.getMessage() == null ? "" : " - " + t.getMessage()));
        } finally {
            // Runs on every path, including a thrown SkinException.
            if (con != null) con.disconnect();
        }
    }

    /** Pulls the signed texture property out of a MineSkin response. */
    private static Property texturesOf(JsonObject json) {
        // Two response shapes are accepted: skin.texture.data first, then data.texture.
        JsonObject data = path(json, "skin", "texture", "data");
        if (data == null) {
            data = path(json, "data", "texture");
        }
        // Missing either field yields null, which fromUrl reports as "did not return a skin".
        if (data != null && data.has("value") && data.has("signature")) {
            return new Property("textures", data.get("value").getAsString(), data.get("signature").getAsString());
        }
        return null;
    }

    private static JsonObject path(JsonObject root, String... keys) {
        JsonObject at = root;
        for (String key : keys) {
            // Stops with null at the first missing key or non-object value, so a partial response
            // never throws here.
            if (at == null || !at.has(key) || !at.get(key).isJsonObject()) return null;
            at = at.getAsJsonObject(key);
        }
        return at;
    }

    private static String errorText(JsonObject json) {
        try {
            if (json != null && json.has("errors")) {
                // The first entry with a message wins; an unexpected shape throws, is caught below
                // and gives "".
                Iterator<JsonElement> iterator = json.getAsJsonArray("errors").iterator();
                while (iterator.hasNext()) {
                    JsonObject err = iterator.next().getAsJsonObject();
                    // The leading ": " joins the detail onto the sentence, e.g. "...from that
                    // link: <message>. The link must...".
                    if (err.has("message")) return ": " + err.get("message").getAsString();
                }
            }
            // A single "error" field is used only when no "errors" entry had a message.
            if (json != null && json.has("error")) return ": " + json.get("error").getAsString();
        } catch (Throwable ignored) {
            // Best-effort detail only.
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        // Closes the given stream too, so callers must not reuse it.
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = stream.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
