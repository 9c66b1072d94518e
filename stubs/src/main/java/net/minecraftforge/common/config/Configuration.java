/* Stand-in for Forge's Configuration (host class): categories of typed options in Forge's text format
 * ("S:name=value", "I:name=value", "S:name <" list lines ">", "# " comments). A missing option gets its
 * default and marks the file changed. */
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Configuration {
    private static final class Property {
        final char type;
        final List<String> values;
        final boolean list;
        String comment;

        Property(char type, List<String> values, boolean list) {
            this.type = type;
            this.values = values;
            this.list = list;
        }
    }

    private final File file;
    private final Map<String, Map<String, Property>> categories = new TreeMap<>();
    private boolean changed;

    /**
     * Unlike Forge's constructor, which loads the file at once, this one reads nothing until
     * load() is called.
     */
    public Configuration(File file) {
        this.file = file;
    }

    public void load() throws IOException {
        categories.clear();
        if (!file.isFile()) {
            return;
        }
        Map<String, Property> category = null;
        String listName = null;
        List<String> listValues = null;
        for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (listValues != null) {
                if (line.equals(">")) {
                    // Every list is stored as a string list whatever its prefix letter; Forge
                    // keeps the type letter the file gives.
                    category.put(listName, new Property('S', listValues, true));
                    listValues = null;
                } else {
                    listValues.add(line);
                }
            } else if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if (line.endsWith("{")) {
                category = categories.computeIfAbsent(line.substring(0, line.length() - 1).trim(), k -> new TreeMap<>());
            } else if (line.equals("}")) {
                category = null;
            } else if (category != null && line.length() > 2 && line.charAt(1) == ':') {
                if (line.endsWith("<")) {
                    listName = line.substring(2, line.length() - 1).trim();
                    listValues = new ArrayList<>();
                } else if (line.contains("=")) {
                    // Names are taken as written, quotes included; Forge strips the quotes around
                    // a quoted name.
                    String name = line.substring(2, line.indexOf('='));
                    String value = raw.substring(raw.indexOf('=') + 1);
                    category.put(name, new Property(line.charAt(0), new ArrayList<>(Arrays.asList(value)), false));
                }
            }
        }
    }

    private Property get(String name, String category, char type, List<String> defaults, boolean list, String comment) {
        Map<String, Property> options = categories.computeIfAbsent(category, k -> new TreeMap<>());
        Property property = options.get(name);
        if (property == null || property.list != list) {
            property = new Property(type, new ArrayList<>(defaults), list);
            options.put(name, property);
            changed = true;
        }
        property.comment = comment;
        return property;
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        return get(name, category, 'S', Arrays.asList(defaultValue), false, comment + " [default: " + defaultValue + "]").values.get(0);
    }

    public String[] getStringList(String name, String category, String[] defaultValues, String comment) {
        return get(name, category, 'S', Arrays.asList(defaultValues), true, comment).values.toArray(new String[0]);
    }

    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        Property property = get(name, category, 'I', Arrays.asList(String.valueOf(defaultValue)), false,
                comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        try {
            return Math.max(minValue, Math.min(maxValue, Integer.parseInt(property.values.get(0).trim())));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n\n");
        for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
            out.append(category.getKey()).append(" {\n");
            for (Map.Entry<String, Property> option : category.getValue().entrySet()) {
                Property p = option.getValue();
                if (p.comment != null) {
                    for (String line : p.comment.split("\n")) {
                        out.append("    # ").append(line).append('\n');
                    }
                }
                out.append("    ").append(p.type).append(':').append(option.getKey());
                if (p.list) {
                    out.append(" <\n");
                    for (String value : p.values) {
                        out.append("        ").append(value).append('\n');
                    }
                    out.append("     >\n\n");
                } else {
                    out.append('=').append(p.values.get(0)).append("\n\n");
                }
            }
            out.append("}\n\n\n");
        }
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
            changed = false;
        } catch (IOException e) {
            // A failed write throws here; Forge logs the error and returns.
            throw new IllegalStateException("Could not save " + file, e);
        }
    }
}
