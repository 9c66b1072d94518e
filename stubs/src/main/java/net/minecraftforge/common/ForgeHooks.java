/* Stand-in for Forge's ForgeHooks (host class): chat text and the chat event. */
package net.minecraftforge.common;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.event.ServerChatEvent;

public class ForgeHooks {
    /** The chat text as a component (links are not made clickable by the stand-in). */
    public static ITextComponent newChatWithLinks(String text) {
        return new TextComponentString(text);
    }

    /** @return the component to broadcast, or null when a handler cancelled the chat */
    public static ITextComponent onServerChatEvent(NetHandlerPlayServer net, String raw, ITextComponent comp) {
        ServerChatEvent event = new ServerChatEvent(net.field_147369_b, raw, comp);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return null;
        }
        return event.getComponent();
    }
}
