/* Stand-in for Minecraft 1.12.2's ResourceLocation (host class): namespace:path, "minecraft" by default. */
package net.minecraft.util;

import java.util.Locale;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        this.namespace = (colon > 0 ? location.substring(0, colon) : "minecraft").toLowerCase(Locale.ROOT);
        this.path = (colon >= 0 ? location.substring(colon + 1) : location).toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // Whole strings are compared, while vanilla compares the namespace first, so "a:y" sorts
        // before "a.b:x" there but not here.
        return toString().compareTo(other.toString());
    }
}
