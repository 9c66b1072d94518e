/* Stand-in for Minecraft 1.12.2's UserListEntry (host class). */
package net.minecraft.server.management;

import com.google.gson.JsonObject;

public class UserListEntry<T> {
    private final T value;

    public UserListEntry(T value) {
        this.value = value;
    }

    /** getValue */
    T func_152640_f() {
        return value;
    }

    /** hasBanEnded */
    boolean func_73682_e() {
        return false;
    }

    /** onSerialization */
    protected void func_152641_a(JsonObject data) {
    }
}
