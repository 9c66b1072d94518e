/* Stand-in for FML's FMLPreInitializationEvent (host class). */
package net.minecraftforge.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configFile;

    public FMLPreInitializationEvent(File configFile) {
        this.configFile = configFile;
    }

    public File getSuggestedConfigurationFile() {
        // Returns the given file, unlike FML, which derives it per mod.
        return configFile;
    }
}
