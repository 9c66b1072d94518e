/* Stand-in for Minecraft 1.12.2's UserListIPBansEntry (host class): a banned address. */
package net.minecraft.server.management;

import com.google.gson.JsonObject;

import java.util.Date;

public class UserListIPBansEntry extends UserListEntryBan<String> {
    public UserListIPBansEntry(String ip, Date start, String source, Date end, String reason) {
        super(ip, start, source, end, reason);
    }

    UserListIPBansEntry(JsonObject json) {
        // A missing "ip" throws here, while vanilla gives a null address.
        super(json.get("ip").getAsString(), json);
    }

    @Override
    protected void func_152641_a(JsonObject data) {
        data.addProperty("ip", func_152640_f());
        super.func_152641_a(data);
    }
}
