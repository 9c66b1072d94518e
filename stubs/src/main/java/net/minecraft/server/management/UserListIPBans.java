/* Stand-in for Minecraft 1.12.2's UserListIPBans (host class): banned-ips.json, keyed by address. */
package net.minecraft.server.management;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class UserListIPBans extends UserList<String, UserListIPBansEntry> {
    public UserListIPBans(File file) {
        super(file);
    }

    @Override
    protected String getObjectKey(String ip) {
        return ip;
    }

    @Override
    protected UserListIPBansEntry createEntry(JsonObject json) {
        return new UserListIPBansEntry(json);
    }

    /** isBanned */
    public boolean func_152708_a(SocketAddress address) {
        return hasEntry(addressToString(address));
    }

    /** getBanEntry */
    public UserListIPBansEntry func_152709_b(SocketAddress address) {
        return func_152683_b(addressToString(address));
    }

    private static String addressToString(SocketAddress address) {
        // Anything but an InetSocketAddress throws here, while vanilla cuts toString() to the text
        // between "/" and the first ":".
        return ((InetSocketAddress) address).getAddress().getHostAddress();
    }
}
