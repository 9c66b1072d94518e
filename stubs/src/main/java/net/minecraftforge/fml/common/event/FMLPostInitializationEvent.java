/* Stand-in for FML's FMLPostInitializationEvent (host class). */
package net.minecraftforge.fml.common.event;

public class FMLPostInitializationEvent {
}
