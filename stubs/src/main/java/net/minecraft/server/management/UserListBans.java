/* Stand-in for Minecraft 1.12.2's UserListBans (host class): banned-players.json, keyed by UUID, listed by name. */
package net.minecraft.server.management;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;

public class UserListBans extends UserList<GameProfile, UserListBansEntry> {
    public UserListBans(File file) {
        super(file);
    }

    @Override
    protected String getObjectKey(GameProfile profile) {
        return profile.getId().toString();
    }

    @Override
    protected UserListBansEntry createEntry(JsonObject json) {
        return new UserListBansEntry(json);
    }

    /** isBanned */
    public boolean func_152702_a(GameProfile profile) {
        return hasEntry(profile);
    }

    /** getKeys: the banned names */
    @Override
    public String[] func_152685_a() {
        return values.values().stream().map(e -> e.func_152640_f().getName()).toArray(String[]::new);
    }

    /** getBannedProfile */
    public GameProfile func_152703_a(String name) {
        for (UserListBansEntry entry : values.values()) {
            if (name.equalsIgnoreCase(entry.func_152640_f().getName())) {
                return entry.func_152640_f();
            }
        }
        return null;
    }
}
