/* Stand-in for Minecraft 1.12.2's IntHashMap (host class). */
package net.minecraft.util;

import java.util.concurrent.ConcurrentHashMap;

public class IntHashMap<V> {
    private final ConcurrentHashMap<Integer, V> map = new ConcurrentHashMap<>();

    /** lookup */
    public V func_76041_a(int key) {
        return map.get(key);
    }

    /** addKey */
    public void func_76038_a(int key, V value) {
        map.put(key, value);
    }

    /** removeObject */
    public V func_76049_d(int key) {
        return map.remove(key);
    }
}
