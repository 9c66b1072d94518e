/* Stand-in for Minecraft 1.12.2's ISaveHandler (host interface). */
package net.minecraft.world.storage;

import java.io.File;

public interface ISaveHandler {
    /** getWorldDirectory */
    File func_75765_b();

    /** getPlayerNBTManager */
    IPlayerFileData func_75756_e();
}
