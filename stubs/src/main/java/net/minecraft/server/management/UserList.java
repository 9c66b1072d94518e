/* Stand-in for Minecraft 1.12.2's UserList (host class): entries kept in a JSON file; entries whose ban has
 * ended are dropped when looked up. */
package net.minecraft.server.management;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class UserList<K, V extends UserListEntry<K>> {
    protected final Map<String, V> values = new LinkedHashMap<>();
    private final File file;

    protected UserList(File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonArray()) {
                    V entry = createEntry(e.getAsJsonObject());
                    values.put(getObjectKey(entry.func_152640_f()), entry);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
    }

    protected abstract String getObjectKey(K key);

    protected abstract V createEntry(JsonObject json);

    /** addEntry */
    public void func_152687_a(V entry) {
        values.put(getObjectKey(entry.func_152640_f()), entry);
        save();
    }

    /** getEntry */
    public V func_152683_b(K key) {
        removeExpired();
        return values.get(getObjectKey(key));
    }

    /** removeEntry */
    public void func_152684_c(K key) {
        values.remove(getObjectKey(key));
        save();
    }

    /** getKeys */
    public String[] func_152685_a() {
        return values.keySet().toArray(new String[0]);
    }

    /** hasEntry */
    protected boolean hasEntry(K key) {
        return func_152683_b(key) != null;
    }

    private void removeExpired() {
        List<String> ended = new ArrayList<>();
        for (Map.Entry<String, V> e : values.entrySet()) {
            if (e.getValue().func_73682_e()) {
                ended.add(e.getKey());
            }
        }
        if (!ended.isEmpty()) {
            values.keySet().removeAll(ended);
            // Vanilla Minecraft drops ended entries only in memory; here the file is rewritten
            // too.
            save();
        }
    }

    private void save() {
        JsonArray array = new JsonArray();
        for (V entry : values.values()) {
            JsonObject json = new JsonObject();
            entry.func_152641_a(json);
            array.add(json);
        }
        try {
            Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(array)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Vanilla Minecraft logs a warning when writing fails; here it throws.
            throw new IllegalStateException("Could not save " + file, e);
        }
    }
}
