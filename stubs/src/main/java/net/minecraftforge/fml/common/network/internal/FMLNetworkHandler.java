/* Stand-in for FML's FMLNetworkHandler (host class; named by a mixin). */
package net.minecraftforge.fml.common.network.internal;

public class FMLNetworkHandler {
}
