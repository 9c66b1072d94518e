/* Stand-in for Minecraft 1.12.2's NetworkManager (host class): the connection's remote address. */
package net.minecraft.network;

import java.net.SocketAddress;

public class NetworkManager {
    private final SocketAddress remoteAddress;

    public NetworkManager(SocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    /** getRemoteAddress */
    public SocketAddress func_74430_c() {
        return remoteAddress;
    }
}
