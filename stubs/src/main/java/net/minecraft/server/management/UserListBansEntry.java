/* Stand-in for Minecraft 1.12.2's UserListBansEntry (host class): a banned profile. */
package net.minecraft.server.management;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.util.Date;
import java.util.UUID;

public class UserListBansEntry extends UserListEntryBan<GameProfile> {
    public UserListBansEntry(GameProfile profile, Date start, String source, Date end, String reason) {
        super(profile, start, source, end, reason);
    }

    UserListBansEntry(JsonObject json) {
        // A missing or bad "uuid" or "name" throws here, where vanilla gives an entry with a null
        // profile.
        super(new GameProfile(UUID.fromString(json.get("uuid").getAsString()), json.get("name").getAsString()), json);
    }

    @Override
    protected void func_152641_a(JsonObject data) {
        data.addProperty("uuid", func_152640_f().getId().toString());
        data.addProperty("name", func_152640_f().getName());
        super.func_152641_a(data);
    }
}
