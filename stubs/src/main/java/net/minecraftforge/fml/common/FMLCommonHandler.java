/* Stand-in for FML's FMLCommonHandler (host class): the running server. */
package net.minecraftforge.fml.common;

import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private volatile MinecraftServer server;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public MinecraftServer getMinecraftServerInstance() {
        return server;
    }

    /** Set by the stand-in server when it starts and cleared when it stops. */
    public void setMinecraftServerInstance(MinecraftServer server) {
        this.server = server;
    }
}
