/* A stand-in for the MineSkin web API (not part of the mod): a small HTTP server on 127.0.0.1 that answers
 * POST /v2/generate as MineSkin.fromUrl expects. It checks the Bearer key is not empty, downloads the given
 * url, accepts only a 64x64 PNG and answers with a textures property naming that url, signed with a key
 * made at start. Start: mvn -q compile exec:java -Dexec.mainClass=standin.MineSkinServer -Dexec.args=<port> */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;
import javax.imageio.ImageIO;

public final class MineSkinServer {
    private final HttpServer http;
    private final KeyPair key;

    public MineSkinServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v2/generate", this::generate);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void generate(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // The real MineSkin service checks the key against its own accounts and limits, while
            // this one accepts any non-empty Bearer key.
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
                answer(exchange, 401, error("Invalid API key"));
                return;
            }
            JsonObject request = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            String url = request.get("url").getAsString();
            byte[] image;
            try (InputStream in = new URL(url).openStream()) {
                image = readAll(in);
            } catch (IOException e) {
                answer(exchange, 400, error("Failed to download image from " + url));
                return;
            }
            boolean png = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            BufferedImage read = png ? ImageIO.read(new ByteArrayInputStream(image)) : null;
            if (read == null || read.getWidth() != 64 || read.getHeight() != 64) {
                answer(exchange, 400, error("Invalid image: expected a 64x64 PNG"));
                return;
            }
            boolean slim = request.has("variant") && "slim".equals(request.get("variant").getAsString());
            JsonObject skin = new JsonObject();
            // MineSkin itself uploads the image to a Minecraft account and answers with that
            // skin's textures.minecraft.net URL in a property signed by Mojang. This one echoes
            // the caller's own url, so a client that checks the signature against Mojang's key
            // rejects it.
            skin.addProperty("url", url);
            if (slim) {
                JsonObject metadata = new JsonObject();
                metadata.addProperty("model", "slim");
                skin.add("metadata", metadata);
            }
            JsonObject textures = new JsonObject();
            textures.add("SKIN", skin);
            JsonObject payload = new JsonObject();
            payload.addProperty("timestamp", System.currentTimeMillis());
            payload.addProperty("profileId", UUID.randomUUID().toString().replace("-", ""));
            payload.addProperty("profileName", "MineSkin");
            payload.add("textures", textures);
            String value = Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key.getPrivate());
            signature.update(value.getBytes(StandardCharsets.UTF_8));
            JsonObject data = new JsonObject();
            data.addProperty("value", value);
            data.addProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
            JsonObject texture = new JsonObject();
            texture.add("data", data);
            JsonObject body = new JsonObject();
            body.add("skin", new JsonObject());
            body.getAsJsonObject("skin").add("texture", texture);
            answer(exchange, 200, body.toString());
        } catch (Exception e) {
            answer(exchange, 400, error("Bad request: " + e));
        }
    }

    private static String error(String message) {
        return "{\"errors\":[{\"message\":" + new JsonPrimitive(message) + "}]}";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        MineSkinServer server = new MineSkinServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MineSkin stand-in at http://127.0.0.1:" + server.port() + "/v2/generate");
    }
}
