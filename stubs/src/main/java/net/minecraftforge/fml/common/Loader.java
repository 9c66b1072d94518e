/* Stand-in for FML's Loader (host class): which mods the host loaded. */
package net.minecraftforge.fml.common;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Loader {
    private static final Set<String> LOADED = new CopyOnWriteArraySet<>();

    public static boolean isModLoaded(String modid) {
        return LOADED.contains(modid);
    }

    /** The stand-in host's part: marks a mod as loaded (the console loads every stand-in mod). */
    public static void markLoaded(String modid, boolean loaded) {
        if (loaded) {
            LOADED.add(modid);
        } else {
            LOADED.remove(modid);
        }
    }
}
